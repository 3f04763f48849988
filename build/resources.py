#!/usr/bin/env python3
"""Build step before compiling (run by the pom):
1. mirrors src/main/java into <build>/src-java, less the first-commit files not built yet (the pom's list);
2. explodes every AAR's classes into <build>/classes (the compile and test class path);
3. packages the app's and the AARs' resources and assets with Debian's aapt, writes R for the app
   (net.alsatro.english and net.alsatro.arabic) and for each AAR package, and the
   test_config.properties that hands Robolectric the packaged resources and the manifest.
"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
build = os.path.abspath(sys.argv[1])
not_built = [p.strip() for p in (sys.argv[2] if len(sys.argv) > 2 else "").split(",") if p.strip()]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

# 1. sources
src, mirror = os.path.join(root, "src/main/java"), os.path.join(build, "src-java")
shutil.rmtree(mirror, ignore_errors=True)
for d, _, files in os.walk(src):
    for f in files:
        rel = os.path.relpath(os.path.join(d, f), src)
        if rel not in not_built:
            os.makedirs(os.path.join(mirror, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(src, rel), os.path.join(mirror, rel))

# 2. classes
classes = os.path.join(build, "classes")
stamp = os.path.join(build, "aar", "exploded")
if not os.path.exists(stamp):
    for aar in sorted(os.listdir(os.path.join(build, "aar/test"))):
        with zipfile.ZipFile(os.path.join(build, "aar/test", aar)) as z:
            for jar in [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]:
                tmp = os.path.join(build, "aar", "tmp.jar")
                with open(tmp, "wb") as out:
                    out.write(z.read(jar))
                with zipfile.ZipFile(tmp) as j:
                    for n in j.namelist():
                        if n.endswith("/") or n.endswith("module-info.class") or re.match(r"META-INF/[^/]*\.(SF|RSA|DSA|MF)$", n):
                            continue
                        j.extract(n, classes)
    open(stamp, "w").close()

# 3. resources
def rewrite(text, macros):
    for _ in range(5):
        text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<id(\s[^>]*?)/>", r'<item type="id"\1/>', text)
    text = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*" (name="android:\w+")', r"<attr \1", text)
    text = re.sub(r"@android:color/system_\w+", "#ff808080", text)
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="lStar" format="float"/>')
    text = re.sub(r'<dimen name="([^"]+)"(?: format="float")?>(-?[0-9.]+)</dimen>',
                  r'<item type="dimen" name="\1" format="float">\2</item>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    return text

res_root = os.path.join(build, "aar-res")
shutil.rmtree(res_root, ignore_errors=True)
libs = []  # (package, res dir, R.txt text)
for aar in sorted(os.listdir(os.path.join(build, "aar/runtime"))):
    with zipfile.ZipFile(os.path.join(build, "aar/runtime", aar)) as z:
        names = z.namelist()
        manifest = z.read("AndroidManifest.xml").decode("utf-8") if "AndroidManifest.xml" in names else ""
        m = re.search(r'package="([^"]+)"', manifest)
        rtxt = z.read("R.txt").decode("utf-8") if "R.txt" in names else ""
        files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        out = os.path.join(res_root, aar[:-4])
        macros = {}
        for n in files:
            if n.endswith(".xml") and "/values" in n:
                for mm in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', z.read(n).decode("utf-8"), re.S):
                    macros[mm.group(1)] = mm.group(2).strip()
        for n in files:
            data = z.read(n)
            if n.endswith(".xml"):
                text = rewrite(data.decode("utf-8"), macros)
                if "/layout" in n:
                    text = text.replace('"@id/', '"@+id/')
                data = text.encode("utf-8")
            path = os.path.join(out, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
        if m and rtxt.strip():
            libs.append((m.group(1), os.path.join(out, "res") if files else None, rtxt))

gen, outdir = os.path.join(build, "generated-sources/r"), os.path.join(build, "res")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen, exist_ok=True)
os.makedirs(outdir, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(root, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
       "-F", os.path.join(outdir, "resources.ap_"), "-J", gen, "--output-text-symbols", outdir,
       "--extra-packages", "net.alsatro.arabic"]
for d in [os.path.join(root, "src/main/res")] + [d for _, d, _ in libs if d]:
    if os.path.isdir(d):
        cmd += ["-S", d]
if os.path.isdir(os.path.join(root, "src/main/assets")):
    cmd += ["-A", os.path.join(root, "src/main/assets")]
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode != 0:
    sys.exit("aapt failed:\n" + r.stdout + r.stderr)

symbols = {}
for line in open(os.path.join(outdir, "R.txt")):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    symbols[(typ, name)] = (kind, value)
for package in sorted({p for p, _, _ in libs}):
    if package in ("net.alsatro.english", "net.alsatro.arabic"):
        continue
    fields = {}
    for _, _, rtxt in [l for l in libs if l[0] == package]:
        for line in rtxt.splitlines():
            parts = line.split(" ", 3)
            if len(parts) == 4:
                typ, name = parts[1], parts[2]
                found = symbols.get((typ, name)) or symbols.get((typ, name.replace("_android_lStar", "_lStar")))
                if found:
                    fields.setdefault(typ, {})[name] = found
    body = "".join("  public static final class %s {\n%s  }\n" % (typ, "".join(
        "    public static %s %s = %s;\n" % (kind, name, value.replace("{ ", "{").replace(" }", "}"))
        for name, (kind, value) in sorted(names.items()))) for typ, names in sorted(fields.items()))
    path = os.path.join(gen, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))

config = os.path.join(build, "test-config/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=net.alsatro.english\n"
            % (os.path.join(outdir, "resources.ap_"), os.path.join(root, "src/main/AndroidManifest.xml")))
