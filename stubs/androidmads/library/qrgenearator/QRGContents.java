// Stand-in for androidmads.library.qrgenearator.QRGContents (QRGenerator library): the content type
// constant the app passes to QRGEncoder.
package androidmads.library.qrgenearator;

public class QRGContents {

    public static class Type {
        public static final String TEXT = "TEXT_TYPE";
    }
}
