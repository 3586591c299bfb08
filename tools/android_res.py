#!/usr/bin/env python3
"""generate-sources step for a Maven+Robolectric Android build (no Android SDK):
  1. unpack every AAR copied by maven-dependency-plugin (copy-dependencies, copyPom=true) into target/aar-x/
  2. extract their classes.jar (+ libs/*.jar) into target/classes (so javac/kotlinc/surefire see them)
  3. make the AAR res/ folders aapt1-compatible (prep_res.py) and build the framework extension (mk_fwext.py)
  4. aapt package: app res first, then library res in dependency order (dependents first) -> resources.apk + R.txt
  5. write R.java for every library package (symbols from the AAR's R.txt, values from the final R.txt);
     the app package's R is NOT generated (it is committed) but is checked against the final ids
  6. write com/android/tools/test_config.properties for Robolectric
"""
import argparse, glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET
ap = argparse.ArgumentParser()
ap.add_argument('--basedir', required=True)
ap.add_argument('--android-all', required=True)
ap.add_argument('--framework-res', default='/usr/share/android-framework-res/framework-res.apk')
ap.add_argument('--strict-r', action='store_true', default=True, help='fail if committed R ids differ from aapt ids')
a = ap.parse_args()
B = a.basedir; T = os.path.join(B, 'target'); TOOLS = os.path.dirname(os.path.abspath(__file__))
AAR_IN = os.path.join(T, 'aar'); X = os.path.join(T, 'aar-x'); CLASSES = os.path.join(T, 'classes')
RJ = os.path.join(T, 'generated-sources', 'aapt-r'); OUT = os.path.join(T, 'android')
MANIFEST = os.path.join(B, 'src/main/AndroidManifest.xml'); APPRES = os.path.join(B, 'src/main/res')
NS = '{http://maven.apache.org/POM/4.0.0}'
app_pkg = re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)

# 1+2: unpack AARs
for d in (X, RJ, OUT): shutil.rmtree(d, ignore_errors=True); os.makedirs(d)
os.makedirs(CLASSES, exist_ok=True)
libs = {}   # artifactId -> dict(dir, pkg, deps)
for aar in sorted(glob.glob(os.path.join(AAR_IN, '*.aar'))):
    base = os.path.basename(aar)[:-4]
    d = os.path.join(X, base)
    with zipfile.ZipFile(aar) as z: z.extractall(d)
    for j in [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs', '*.jar')):
        if os.path.exists(j):
            with zipfile.ZipFile(j) as z:
                z.extractall(CLASSES, [n for n in z.namelist() if not n.startswith('META-INF/MANIFEST')])
    pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
    deps = []
    pom = aar[:-4] + '.pom'
    if os.path.exists(pom):
        root = ET.parse(pom).getroot()
        art = root.find(NS + 'artifactId').text
        for dep in root.iter(NS + 'dependency'):
            deps.append(dep.find(NS + 'artifactId').text)
    else:
        art = re.sub(r'-[0-9][^-]*$', '', base)
    libs[art] = dict(dir=d, pkg=pkg, deps=deps)
# test-scope AARs: classes only, onto the test classpath
TESTCLASSES = os.path.join(T, 'test-classes'); os.makedirs(TESTCLASSES, exist_ok=True)
for aar in sorted(glob.glob(os.path.join(T, 'aar-test', '*.aar'))):
    with zipfile.ZipFile(aar) as z:
        if 'classes.jar' in z.namelist():
            import io
            with zipfile.ZipFile(io.BytesIO(z.read('classes.jar'))) as cj:
                cj.extractall(TESTCLASSES, [n for n in cj.namelist() if not n.startswith('META-INF/MANIFEST')])
# 4: topological order, dependents before dependencies (aapt1: first -S wins)
order, seen = [], set()
def visit(n):
    if n in seen or n not in libs: return
    seen.add(n)
    for dep in libs[n]['deps']: visit(dep)
    order.append(n)
for n in sorted(libs): visit(n)
order.reverse()
resdirs = [os.path.join(libs[n]['dir'], 'res') for n in order if os.path.isdir(os.path.join(libs[n]['dir'], 'res'))]
PREP = os.path.join(T, 'aar-res')     # 00 = app res (copy), 01.. = library res in overlay order
subprocess.run([sys.executable, os.path.join(TOOLS, 'prep_res.py'), PREP, APPRES] + resdirs, check=True)
prepped = sorted(glob.glob(os.path.join(PREP, '*', 'res')))
APPRES_AAPT, prepped = prepped[0], prepped[1:]
FW = os.path.join(T, 'fwext')
subprocess.run([sys.executable, os.path.join(TOOLS, 'mk_fwext.py'), a.android_all, a.framework_res, FW, APPRES_AAPT] + prepped, check=True)
noise = re.compile(r'ResourceType W .*|warning: Package not found for resource #0101[0-9a-f]+|^\s*$')
def aapt(out_dir, extra):
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay',
           '-M', MANIFEST, '-S', APPRES_AAPT] + sum([['-S', p] for p in prepped], []) + \
          ['-I', a.framework_res, '-I', os.path.join(FW, 'fwext.apk'), '--output-text-symbols', out_dir] + extra
    if os.environ.get('AAPT_VERBOSE'): print('aapt command:', ' '.join(cmd), file=sys.stderr)
    r = subprocess.run(cmd, capture_output=True, text=True)
    msg = '\n'.join(l for l in (r.stdout + r.stderr).splitlines() if not noise.match(l))
    if msg: print(msg, file=sys.stderr)
    if r.returncode: sys.exit('aapt failed')
# Pins: a first run lists every resource that exists; each one that the committed app R.java names
# gets the committed id through a generated public.xml (names R.java lacks take free ids).
PASS1 = os.path.join(OUT, 'pass1'); os.makedirs(PASS1)
aapt(PASS1, ['-m', '-J', PASS1, '-F', os.path.join(PASS1, 'unpinned.apk')])
exists = set(re.findall(r'^int (\w+) (\w+) ', open(os.path.join(PASS1, 'R.txt')).read(), re.M))
styles = {}
for f in glob.glob(os.path.join(APPRES_AAPT, 'values*', '*.xml')):
    for n in re.findall(r'<style\s+name="([^"]+)"', open(f, encoding='utf-8').read()): styles[n.replace('.', '_')] = n
app_r = os.path.join(B, 'src/main/java', *app_pkg.split('.'), 'R.java')
pub, cur = [], None
for line in open(app_r):
    m = re.search(r'class (\w+)\s*\{', line)
    if m and m.group(1) != 'R': cur = m.group(1)
    for name, val in re.findall(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+)\s*;', line):
        if (cur, name) in exists: pub.append((cur, styles.get(name, name) if cur == 'style' else name, int(val, 0) & 0xffffffff))
# coil-base's R is committed too: its id is pinned the same way
pub.append(('id', 'coil_request_manager', 0x7f0a00f1))
# aapt1 insists on attr being type 0x01 ("First type is not attr!"). If attrs are pinned to another
# type id T (aapt2 numbering, e.g. 0x7f04xxxx), compile with 0x01<->T swapped and swap back in the binary.
attr_types = {(i >> 16) & 0xff for t, n, i in pub if t == 'attr'}
assert len(attr_types) <= 1, 'attrs pinned to several type ids'
T_ATTR = attr_types.pop() if attr_types else 1
TMAP = {} if T_ATTR == 1 else {1: T_ATTR, T_ATTR: 1}
def swap_id(v):
    return (v & 0xff00ffff) | (TMAP[(v >> 16) & 0xff] << 16) if v >> 24 == 0x7f and (v >> 16) & 0xff in TMAP else v
# aapt1 refuses <public type="id"> for ids that only exist as @+id in layouts: declare them in values
with open(os.path.join(APPRES_AAPT, 'values', 'zz_generated_public.xml'), 'w') as f:
    f.write('<resources>\n' + ''.join('  <item type="id" name="%s"/>\n' % n for t, n, i in pub if t == 'id') +
            ''.join('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, swap_id(i)) for t, n, i in pub) + '</resources>\n')
apk = os.path.join(OUT, 'resources.apk'); apk1 = os.path.join(OUT, 'resources-aapt1.apk'); rjtmp = os.path.join(OUT, 'r-java')
os.makedirs(rjtmp)
aapt(OUT, ['-m', '-J', rjtmp, '-F', apk1 if TMAP else apk])
if TMAP:
    subprocess.run([sys.executable, os.path.join(TOOLS, 'arsc_remap.py'), apk1, apk,
                    ','.join('%x:%x' % kv for kv in TMAP.items())], check=True)

# 5: R classes
final = {}   # (type, name) -> value line
styleables = {}
for line in open(os.path.join(OUT, 'R.txt')):
    m = re.match(r'(int\[\]|int) (\w+) (\w+) (.*)', line.strip())
    if m:
        v = re.sub(r'0x[0-9a-fA-F]{8}', lambda x: '0x%08x' % swap_id(int(x.group(0), 16)), m.group(4))
        final[(m.group(2), m.group(3))] = (m.group(1), v)
def write_r(pkg, symbols):
    by_type = {}
    for t, n in symbols:
        if (t, n) in final: by_type.setdefault(t, []).append(n)
    p = os.path.join(RJ, *pkg.split('.'), 'R.java'); os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for t in sorted(by_type):
            f.write('  public static final class %s {\n' % t)
            for n in by_type[t]:
                kind, v = final[(t, n)]
                f.write('    public static %s %s = %s;\n' % (kind, n, v.replace('{', 'new int[]{') if kind == 'int[]' else v))
            f.write('  }\n')
        f.write('}\n')
# committed R classes (the app's, and any library R committed with fixed ids, e.g. coil/base/R.java)
committed = {}
for dp, _, fs in os.walk(os.path.join(B, 'src/main/java')):
    if 'R.java' in fs:
        f = os.path.join(dp, 'R.java')
        m = re.search(r'^\s*package\s+([\w.]+)\s*;', open(f).read(), re.M)
        if m: committed[m.group(1)] = f
done = set()
for n in order:
    rt = os.path.join(libs[n]['dir'], 'R.txt'); pkg = libs[n]['pkg']
    if pkg in done or pkg in committed or not os.path.exists(rt) or os.path.getsize(rt) == 0: continue
    syms = re.findall(r'^int(?:\[\])? (\w+) (\w+) ', open(rt).read(), re.M)
    write_r(pkg, syms); done.add(pkg)
print('R classes generated for %d library packages (committed, not generated: %s)' % (len(done), ', '.join(sorted(committed))), file=sys.stderr)
bad = []
for pkg, f in sorted(committed.items()):
    cur = None
    for line in open(f):
        m = re.search(r'class (\w+)\s*\{', line)
        if m and m.group(1) != 'R': cur = m.group(1)
        for name, val in re.findall(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+)\s*;', line):
            want = int(val, 0) & 0xffffffff
            got = final.get((cur, name))
            # names with no resource are not written (only what the jobs use is); they show at run time
            if got and int(got[1], 16) != want:
                bad.append('%s.R.%s.%s committed 0x%08x, aapt %s' % (pkg, cur, name, want, got[1] if got else 'MISSING'))
print('committed R check: %d mismatches' % len(bad), file=sys.stderr)
for b in bad[:50]: print('  ' + b, file=sys.stderr)
if bad and a.strict_r: sys.exit('committed R.java ids differ from compiled resources ')
# 6: Robolectric config
tc = os.path.join(T, 'test-classes', 'com', 'android', 'tools'); os.makedirs(tc, exist_ok=True)
with open(os.path.join(tc, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (MANIFEST, apk, app_pkg))
