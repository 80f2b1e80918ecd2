#!/usr/bin/env python3
"""Build step run by Maven (antrun, generate-sources): what the Android Gradle plugin would do.

1. Copies src/main/java to target/build-src/main, less the files on pom.xml's keep-out list.
2. Unpacks every AAR that maven-dependency-plugin copied (target/aars, target/test-aars): its jars go
   into target/classes (target/test-classes for test AARs), its res/ is kept for aapt.
3. Rewrites the few resource forms that Debian's aapt (v1) can't read.
4. Runs aapt2 (compile each res folder, link once): R.java for the app and every library package, and target/resources.ap_ for
   Robolectric.
5. Makes target/amp-licence.p12 (keytool): the loopback key and certificate of the AMP licence stand-in's HTTPS
   server, which the start and the tests also trust (surefire's javax.net.ssl.trustStore).
usage: android_build.py BASEDIR TARGETDIR "KEEP-OUT GLOBS"
"""
import fnmatch
import os
import re
import shutil
import subprocess
import sys
import zipfile

base, target, keepout = sys.argv[1], sys.argv[2], sys.argv[3].split()
FRAMEWORK = os.path.join(target, "framework/framework.jar")


def copy_sources():
    src = os.path.join(base, "src/main/java")
    dst = os.path.join(target, "build-src/main")
    shutil.rmtree(dst, ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if any(fnmatch.fnmatch(rel, g) for g in keepout):
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            os.link(os.path.join(root, f), os.path.join(dst, rel))


def unpack_jar(data, into):
    with zipfile.ZipFile(data) as z:
        for n in z.namelist():
            # classes, and the Kotlin module files that make a library's top-level functions visible
            if (n.endswith(".class") and not n.startswith("META-INF/")) or n.endswith(".kotlin_module"):
                out = os.path.join(into, n)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, "wb") as f:
                    f.write(z.read(n))


def unpack_aars(folder, classes):
    libs = []
    if not os.path.isdir(folder):
        return libs
    for aar in sorted(os.listdir(folder)):
        if not aar.endswith(".aar"):
            continue
        out = os.path.join(target, "aar", aar[:-4])
        stamp = os.path.join(out, ".unpacked")
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(folder, aar)) as z:
                z.extractall(out)
            fix_res(os.path.join(out, "res"))
            open(stamp, "w").close()
        cstamp = os.path.join(classes, ".aar-" + aar)
        if not os.path.exists(cstamp):
            jars = [os.path.join(out, "classes.jar")]
            if os.path.isdir(os.path.join(out, "libs")):
                jars += [os.path.join(out, "libs", j) for j in sorted(os.listdir(os.path.join(out, "libs")))
                         if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    unpack_jar(jar, classes)
            open(cstamp, "w").close()
        libs.append(out)
    return libs


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')


def fix_res(res):
    if not os.path.isdir(res):
        return
    macros = {}
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith(".xml"):
                for m in MACRO.finditer(open(os.path.join(root, f), encoding="utf-8").read()):
                    macros[m.group(1)] = m.group(2).strip()
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding="utf-8").read()
            t = MACRO.sub("", s)
            for _ in range(3):
                t = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), t)
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", t)
            if "/layout" in root:
                t = t.replace('"@id/', '"@+id/')
            t = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                       r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
            if t != s:
                open(p, "w", encoding="utf-8").write(t)


def package_of(lib):
    m = re.search(r'package="([^"]+)"', open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8").read())
    return m.group(1) if m else None


def aapt(libs):
    gen = os.path.join(target, "generated-sources/r")
    flat = os.path.join(target, "aapt2")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(flat, exist_ok=True)
    packages, res = [], []
    for lib in libs:
        rtxt = os.path.join(lib, "R.txt")
        # the old support libraries' resources repeat androidx's in other forms: their classes and
        # R classes stay, their resources give way to androidx's
        if os.path.isdir(os.path.join(lib, "res")) and not (package_of(lib) or "").startswith("android.support"):
            res.append(os.path.join(lib, "res"))
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            packages.append(package_of(lib))
    # library R classes that the first commit holds as source keep theirs
    own = {p for p in packages if p and os.path.exists(os.path.join(base, "src/main/java", p.replace(".", "/"), "R.java"))}
    packages = [p for p in packages if p not in own]
    # the app's own packages that read an R of their own
    packages += ["com.mobile.basemap.libs", "com.britevia.amp", "com.instabug.all"]
    compiled = []
    for i, r in enumerate(res + [os.path.join(base, "src/main/res")]):
        out = os.path.join(flat, os.path.basename(os.path.dirname(r)) + ".zip") if i < len(res) else os.path.join(flat, "app.zip")
        if i == len(res) or not os.path.exists(out):
            subprocess.run(["aapt2", "compile", "--dir", r, "-o", out], check=True)
        compiled.append(out)
    cmd = ["aapt2", "link", "--auto-add-overlay", "--no-version-vectors", "--allow-reserved-package-id",
           "--manifest", os.path.join(base, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
           "--java", gen, "-o", os.path.join(target, "resources.ap_"),
           "--extra-packages", ":".join(sorted(set(p for p in packages if p)))]
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for c in compiled:  # overlays: the last one wins, so the app's own res come last
        cmd += ["-R", c]
    subprocess.run(cmd, check=True)
    # the generated javadoc doubles what javac has to read
    doc = re.compile(r"/\*\*.*?\*/\s*", re.S)
    for root, _, files in os.walk(gen):
        for f in files:
            p = os.path.join(root, f)
            s = open(p, encoding="utf-8").read()
            open(p, "w", encoding="utf-8").write(doc.sub("", s))


def licence_certificate():
    # AmpApi casts each connection to HttpsURLConnection: the licence stand-in serves HTTPS on 127.0.0.1.
    store = os.path.join(target, "amp-licence.p12")
    if os.path.exists(store):
        return
    keytool = shutil.which("keytool") or os.path.join(os.environ.get("JAVA_HOME", ""), "bin", "keytool")
    subprocess.run([keytool, "-genkeypair", "-alias", "amp-licence", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", store, "-storepass", "changeit", "-keypass", "changeit"],
                   check=True, stdout=subprocess.DEVNULL)


copy_sources()
licence_certificate()
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)
libs = unpack_aars(os.path.join(target, "aars"), classes)
unpack_aars(os.path.join(target, "test-aars"), os.path.join(target, "test-classes"))
aapt(libs)
