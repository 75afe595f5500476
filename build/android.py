"""Does for the Maven build what the Android Gradle plugin would: takes each AAR apart (classes.jar and
libs/*.jar into target/classes, Robolectric's androidx.test AARs into target/test-classes, res/ and
assets/ for aapt), rewrites the few library resources that Debian's aapt (v1, against framework-res
API 29) rejects, and runs aapt to make R and the resource package that Robolectric loads."""
import glob, io, os, re, shutil, subprocess, sys, zipfile

framework = sys.argv[1]
target = 'target'
aar_dir = os.path.join(target, 'aar')
aars = [p for p in open(os.path.join(target, 'aars.txt')).read().strip().split(os.pathsep) if p.endswith('.aar')]

# Jetifier's part for jiecao, a support-library AAR: same-length renames keep the class files valid.
JETIFY = [(b'android/support/v7/app/', b'androidx/appcompat/app/'),
          (b'android/support/v7/view/', b'androidx/appcompat/view/')]


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith('/') or name.startswith('META-INF/') and not name.startswith('META-INF/services/'):
                continue
            body = jar.read(name)
            if name.endswith('.class'):
                for old, new in JETIFY:
                    body = body.replace(old, new)
            path = os.path.join(dest, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(body)


def rewrite(path, text):
    """The aapt2-only syntax of these libraries, in aapt v1's terms."""
    if '/values' in path:
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" (name="android:[A-Za-z]+")', r'<attr \1', text)
        text = text.replace('<attr name="android:lStar"/>', '')
    if '/layout' in path and 'material_' in os.path.basename(path):
        text = text.replace('"@id/', '"@+id/')
    return text


stamp = os.path.join(aar_dir, 'stamp')
packages = []
res_dirs = []
asset_dirs = ['src/main/assets'] if os.path.isdir('src/main/assets') else []
fresh = not (os.path.exists(stamp) and open(stamp).read() == '\n'.join(aars))
if fresh:
    shutil.rmtree(aar_dir, ignore_errors=True)
for aar in aars:
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aar_dir, name)
    with zipfile.ZipFile(aar) as z:
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        has_res = any(n.startswith('res/') and not n.endswith('/') for n in z.namelist())
        if fresh:
            dest = os.path.join(target, 'test-classes' if '/androidx/test/' in aar else 'classes')
            for n in z.namelist():
                if n == 'classes.jar' or n.startswith('libs/') and n.endswith('.jar'):
                    unpack_jar(z.read(n), dest)
                elif (n.startswith('res/') or n.startswith('assets/')) and not n.endswith('/'):
                    path = os.path.join(out, n)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    body = z.read(n)
                    if n.startswith('res/') and n.endswith('.xml'):
                        body = rewrite(path, body.decode('utf-8')).encode('utf-8')
                    with open(path, 'wb') as f:
                        f.write(body)
    if '/androidx/test/' in aar:
        continue
    if has_res:
        res_dirs.append(os.path.join(out, 'res'))
        packages.append(package)
    if os.path.isdir(os.path.join(out, 'assets')):
        asset_dirs.append(os.path.join(out, 'assets'))
if fresh:
    open(stamp, 'w').write('\n'.join(aars))

# The app's resources first, then the libraries, those that override others' resources before them.
first = ('material-', 'appcompat-1', 'exoplayer-ui', 'library-1.6.2', 'play-services-base')
res_dirs.sort(key=lambda d: next((i for i, p in enumerate(first) if os.path.basename(os.path.dirname(d)).startswith(p)), len(first)))

assets = os.path.join(target, 'assets')
shutil.rmtree(assets, ignore_errors=True)
for d in asset_dirs:
    shutil.copytree(d, assets, dirs_exist_ok=True)
os.makedirs(assets, exist_ok=True)

gen = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', 'src/main/AndroidManifest.xml', '-I', framework, '-J', gen,
       '-F', os.path.join(target, 'app.ap_'), '-A', assets, '-S', 'src/main/res']
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
subprocess.run(cmd, check=True)

# core's android:lStar (API 31) is unknown to framework-res: its index reads core's own lStar.
for r in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
    text = open(r).read()
    if 'ColorStateListItem_lStar' in text and 'ColorStateListItem_android_lStar' not in text:
        text = text.replace('public static final int ColorStateListItem_lStar',
                            'public static final int ColorStateListItem_android_lStar=3;\n        public static final int ColorStateListItem_lStar', 1)
        open(r, 'w').write(text)
