// Stand-in for Google's OAuth2 token service, which issues the Firebase access token that
// com.evleren.app.Firebase.firebase_token asks for. It issues one random token per process.
package standin.token;

import java.util.UUID;

public class TokenService {

    private static final String accessToken = UUID.randomUUID().toString();

    /**
     * Never expires, unlike Google's OAuth2 tokens.
     */
    public static String getAccessToken() {
        return accessToken;
    }

}
