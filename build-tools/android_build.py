#!/usr/bin/env python3
"""Android steps of the Maven build; exec-maven-plugin runs it at generate-sources from the project root.

usage: python3 build-tools/android_build.py <app package> <build directory (target)>

1. classes.jar and libs/*.jar of every AAR that copy-dependencies put in target/aars/<scope>/ are unzipped
   into target/classes (test-scope AARs into target/test-classes);   ("target" = the build directory)
2. each AAR's res/ is copied to target/aar-res/, patched where Debian's aapt (v1) rejects it;
3. aapt makes the app's R.java (target/generated-sources/r) and the resource apk target/resources.ap_;
4. every library package gets a small R whose inner classes extend the app R's ones (libraries read their own R);
5. com/android/tools/test_config.properties tells Robolectric where the manifest, resources and assets are;
6. gcc builds the stand-in native library target/native/libNativeImageProcessor.so.
Steps whose inputs did not change since the last run are skipped.
"""
import glob, os, re, shutil, subprocess, sys

APP_PKG = sys.argv[1]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"   # API 29
T = os.path.abspath(sys.argv[2])
MANIFEST, RES, ASSETS = (os.path.abspath("src/main/" + p) for p in ("AndroidManifest.xml", "res", "assets"))
GEN, RES_APK, RES_DONE = T + "/generated-sources/r", T + "/resources.ap_", T + "/resources.done"


def run(*cmd):
    subprocess.run(cmd, check=True)


def newest(*paths):
    """Newest modification time of the paths and of everything under them (0 if none exists)."""
    times = [0.0]
    for p in filter(os.path.exists, paths):
        times.append(os.path.getmtime(p))
        for root, dirs, files in os.walk(p):
            times += [os.path.getmtime(os.path.join(root, n)) for n in dirs + files]
    return max(times)


def aars(*scopes):
    return sorted(a for s in scopes for a in glob.glob(f"{T}/aars/{s}/*.aar"))


def extract_classes():
    for scopes, dest in ((("compile", "runtime"), T + "/classes"), (("test",), T + "/test-classes")):
        os.makedirs(dest, exist_ok=True)
        for aar in aars(*scopes):
            stamp = f"{dest}/.aar-{os.path.basename(aar)}"
            if os.path.exists(stamp):
                continue
            unpacked = f"{T}/aar/{os.path.basename(aar)[:-4]}"
            shutil.rmtree(unpacked, ignore_errors=True)
            os.makedirs(unpacked)
            run("unzip", "-q", "-o", aar, "-d", unpacked)
            for jar in [unpacked + "/classes.jar"] + glob.glob(unpacked + "/libs/*.jar"):
                if os.path.exists(jar):
                    run("unzip", "-q", "-o", jar, "-d", dest)
            open(stamp, "w").close()


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r"spec resource 0x\w+ android:attr/(\w+)", out))


def patch_res(src, dst, known):
    """Copy an AAR's res/ to dst with the changes aapt v1 needs."""
    macros, fractions = {}, set()
    for f in glob.glob(src + "/values*/*.xml"):
        text = open(f, encoding="utf-8").read()
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))     # aapt2 <macro>: inlined
        fractions.update(re.findall(r'<dimen name="([^"]+)">[-\d.]+%p?</dimen>', text))  # "30%": a fraction
    new_attr = lambda m: m.group(1) not in known                        # android: attribute newer than API 29
    for folder in os.listdir(src):
        v = re.search(r"-v(\d+)$", folder)
        if v and int(v.group(1)) > 29:                                  # resources for newer APIs only
            continue
        os.makedirs(f"{dst}/{folder}")
        for name in os.listdir(f"{src}/{folder}"):
            if not name.endswith(".xml"):
                shutil.copy(f"{src}/{folder}/{name}", f"{dst}/{folder}/{name}")
                continue
            x = open(f"{src}/{folder}/{name}", encoding="utf-8").read()
            x = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], x)
            x = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", x)
            x = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', x)
            x = re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>', r'<item name="\1" type="fraction">\2</item>', x)
            x = re.sub(r"@dimen/([\w.]+)", lambda m: "@fraction/" + m.group(1) if m.group(1) in fractions else m.group(0), x)
            x = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r' format="[^"]*"', "", m.group(0)), x)
            x = re.sub(r'="@id/', '="@+id/', x)
            x = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>', lambda m: "" if new_attr(m) else m.group(0), x)
            x = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: f'<attr name="android_{m.group(1)}" format="float"/>'
                       if new_attr(m) else m.group(0), x)
            x = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: "" if new_attr(m) else m.group(0), x)
            x = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe_attrs, x, flags=re.S)
            open(f"{dst}/{folder}/{name}", "w", encoding="utf-8").write(x)


def dedupe_attrs(m):
    seen = set()
    def once(a):
        name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
        keep = name not in seen
        seen.add(name)
        return a.group(0) if keep else ""
    return re.sub(r"\s*<attr [^>]*?(/>|>.*?</attr>)", once, m.group(0), flags=re.S)


def library_packages():
    """{package: R types that its R.txt lists} for every compile/runtime AAR with resources."""
    pkgs = {}
    for aar in aars("compile", "runtime"):
        unpacked = f"{T}/aar/{os.path.basename(aar)[:-4]}"
        rtxt = unpacked + "/R.txt"
        if os.path.exists(rtxt) and os.path.getsize(rtxt):
            pkg = re.search(r'package="([^"]+)"', open(unpacked + "/AndroidManifest.xml").read()).group(1)
            pkgs.setdefault(pkg, set()).update(line.split()[1] for line in open(rtxt) if line.strip())
    pkgs.pop(APP_PKG, None)
    return pkgs


def make_resources():
    res_dirs = []
    known = framework_attrs()
    shutil.rmtree(T + "/aar-res", ignore_errors=True)
    for aar in aars("compile", "runtime"):
        name = os.path.basename(aar)[:-4]
        if os.path.isdir(f"{T}/aar/{name}/res"):
            patch_res(f"{T}/aar/{name}/res", f"{T}/aar-res/{name}", known)
            res_dirs += ["-S", f"{T}/aar-res/{name}"]
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    assets = ["-A", ASSETS] if os.path.isdir(ASSETS) else []
    run("aapt", "package", "-f", "-m", "--auto-add-overlay", "--custom-package", APP_PKG,
        "-M", MANIFEST, "-S", RES, *res_dirs, *assets, "-I", FRAMEWORK, "-J", GEN, "-F", RES_APK)
    r_java = f"{GEN}/{APP_PKG.replace('.', '/')}/R.java"
    text = open(r_java).read().replace("public static final class ", "public static class ")
    open(r_java, "w").write(text)
    app_types = set(re.findall(r"public static class (\w+) ", text))
    for pkg, types in library_packages().items():
        os.makedirs(f"{GEN}/{pkg.replace('.', '/')}", exist_ok=True)
        inner = "".join(f"    public static class {t} extends {APP_PKG}.R.{t} {{}}\n" for t in sorted(types & app_types))
        open(f"{GEN}/{pkg.replace('.', '/')}/R.java", "w").write(
            f"/* Resource ids of {pkg}: the app's merged ones (made by build-tools/android_build.py). */\n"
            f"package {pkg};\n\npublic final class R {{\n{inner}}}\n")
    open(RES_DONE, "w").close()


def write_test_config():
    os.makedirs(T + "/test-classes/com/android/tools", exist_ok=True)
    with open(T + "/test-classes/com/android/tools/test_config.properties", "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={RES_APK}\n"
                f"android_merged_assets={ASSETS}\nandroid_custom_package={APP_PKG}\n")


def build_native():
    os.makedirs(T + "/native", exist_ok=True)
    run("gcc", "-shared", "-fPIC", "-o", T + "/native/libNativeImageProcessor.so", "stubs/native/NativeImageProcessor.c")


extract_classes()
if newest(RES_DONE) < newest(MANIFEST, RES, ASSETS, "pom.xml", __file__):
    make_resources()
write_test_config()
if newest(T + "/native") < newest("stubs/native"):
    build_native()
