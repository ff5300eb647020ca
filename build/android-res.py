#!/usr/bin/env python3
"""Android part of the Maven build (no Android SDK, no Gradle), run by exec-maven-plugin in
generate-sources from the project folder:  python3 build/android-res.py APP_PACKAGE AAR_LISTS
AAR_LISTS/main.txt and all.txt (+ test scope) list the AARs (maven-dependency-plugin). It
 1. unpacks each AAR under target/aar (wiped each build), its classes.jar and libs/*.jar into
    target/classes (test-only AARs: target/test-classes), where javac and surefire see them;
 2. fixes library res/ for Debian's aapt (API 29): <id name=x/> becomes <item type="id">,
    folders -v30 and above are left out, core's <attr name="android:lStar"/> is removed;
 3. runs aapt on src/main/res (first: it wins) + library res/ -> target/android/resources.ap_,
    R.txt, the app's R.java. If values/public.xml asks what this aapt can't do, aapt gets a
    copy (target/android/res): ids pinned but only made by @+id are declared, and pins of a
    non-attr type to 0x7f01xxxx go to 0x7f02xxxx (aapt wants attr first); types 0x01 and
    0x02 then trade places in resources.ap_, R.txt and R.java, so the pins hold;
 4. writes a lean R class per library package: names from its R.txt, ids from the app's
    (styleables re-sorted by attr id; framework attrs such as lStar 0x01010647 kept);
 5. writes com/android/tools/test_config.properties: Robolectric finds the app's resources,
    manifest, assets and R package through it.
"""
import re
import shutil
import struct
import subprocess
import sys
import zipfile
from pathlib import Path

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
pkg, lists = sys.argv[1], Path(sys.argv[2])
target, src = Path('target').resolve(), Path('src/main').resolve()
aar_dir, gen, out = target / 'aar', target / 'generated-sources' / 'r', target / 'android'


def aars(name):
    text = (lists / name).read_text().strip()
    return text.split(':') if text else []


def unzip(zip_path, dest, jar=False):
    with zipfile.ZipFile(zip_path) as z:
        for n in z.namelist():
            if not (jar and (n.startswith('META-INF/') or n.endswith('module-info.class'))):
                z.extract(n, dest)


def fix_res(res):
    for folder in list(res.iterdir()):
        level = re.search(r'-v(\d+)$', folder.name)
        if level and int(level.group(1)) >= 30:
            shutil.rmtree(folder)
        elif folder.name.startswith('values'):
            for f in folder.glob('*.xml'):
                s = f.read_text(encoding='utf-8')
                t = re.sub(r'<id (name="[^"]*")\s*/>', r'<item type="id" \1/>', s)
                t = re.sub(r'<attr name="android:lStar"\s*/>', '', t)
                if t != s:
                    f.write_text(t, encoding='utf-8')


def pin_as_type_2(m):
    """Debian's aapt aborts unless type 0x01 is attr ('First type is not attr!')."""
    if 'type="attr"' in m.group(0) or 'id="0x7f01' not in m.group(0):
        return m.group(0)
    return m.group(0).replace('id="0x7f01', 'id="0x7f02')


def swap_id(v):
    return v ^ 0x30000 if v >> 16 in (0x7f01, 0x7f02) else v


def swap_value(b, o):
    """A Res_value at o: its data is swapped when it refers to a resource or an attribute."""
    if b[o + 3] in (1, 2, 7, 8):
        struct.pack_into('<I', b, o + 4, swap_id(struct.unpack_from('<I', b, o + 4)[0]))


def swap_chunks(b, o, end, fix):
    while o < end:
        typ, header, size = struct.unpack_from('<HHI', b, o)
        fix(b, o, typ, header, size)
        o += size


def swap_in_xml(b, o, typ, header, size):
    if typ == 0x0180:  # resource map: the ids of the attribute names
        for p in range(o + header, o + size, 4):
            struct.pack_into('<I', b, p, swap_id(struct.unpack_from('<I', b, p)[0]))
    elif typ == 0x0102:  # start element: each attribute's typed value
        start, attr_size, count = struct.unpack_from('<HHH', b, o + header + 8)
        for i in range(count):
            swap_value(b, o + header + start + i * attr_size + 12)
    elif typ == 0x0104:  # CDATA
        swap_value(b, o + header + 4)


def swap_in_package(b, o, typ, header, size):
    if typ == 0x0200:  # package: the names of types 1 and 2 trade places, then its chunks
        pool = o + struct.unpack_from('<I', b, o + 268)[0]
        offsets = pool + struct.unpack_from('<H', b, pool + 2)[0]
        struct.pack_into('<II', b, offsets, *reversed(struct.unpack_from('<II', b, offsets)))
        swap_chunks(b, o + header, o + size, swap_in_package)
    elif typ in (0x0201, 0x0202):  # type, type spec: the type id follows the chunk header
        if b[o + 8] in (1, 2):
            b[o + 8] ^= 3
    if typ == 0x0201:
        count, entries = struct.unpack_from('<II', b, o + 12)
        for offset in struct.unpack_from(f'<{count}I', b, o + header):
            if offset == 0xFFFFFFFF:
                continue
            e = o + entries + offset
            entry_size, flags = struct.unpack_from('<HH', b, e)
            if flags & 1:  # a bag: parent, then (attribute, value) pairs
                parent, pairs = struct.unpack_from('<II', b, e + 8)
                struct.pack_into('<I', b, e + 8, swap_id(parent))
                for m in range(e + entry_size, e + entry_size + 12 * pairs, 12):
                    struct.pack_into('<I', b, m, swap_id(struct.unpack_from('<I', b, m)[0]))
                    swap_value(b, m + 4)
            else:
                swap_value(b, e + entry_size)


def swap_types_1_and_2(apk, texts):
    with zipfile.ZipFile(apk) as z:
        entries = [(i, bytearray(z.read(i))) for i in z.infolist()]
    with zipfile.ZipFile(apk, 'w') as z:
        for info, b in entries:
            if info.filename == 'resources.arsc':
                swap_chunks(b, struct.unpack_from('<H', b, 2)[0], len(b), swap_in_package)
            elif info.filename.endswith('.xml') and b[:2] == b'\x03\x00':
                swap_chunks(b, struct.unpack_from('<H', b, 2)[0], len(b), swap_in_xml)
            z.writestr(info, bytes(b))
    for path in texts:
        path.write_text(re.sub(r'0x7f0([12])', lambda m: '0x7f0' + '21'[int(m.group(1)) - 1], path.read_text()))


def read_r_txt(path):
    for line in path.read_text().splitlines():
        if line.strip():
            yield line.split(' ', 3)  # kind, type, name, value


def write_r(package, fields, styleables):
    lines = [f'package {package};\n', 'public final class R {']
    for typ in sorted(set(fields) | ({'styleable'} if styleables else set())):
        lines.append(f'  public static final class {typ} {{')
        for name, value in sorted(fields.get(typ, {}).items()):
            lines.append(f'    public static final int {name} = {value};')
        for name, children in sorted(styleables.items()) if typ == 'styleable' else ():
            children.sort()  # obtainStyledAttributes wants the attrs sorted by id
            lines.append(f'    public static final int[] {name} = {{ {", ".join(f"0x{a:08x}" for a, _ in children)} }};')
            lines += [f'    public static final int {child} = {i};' for i, (_, child) in enumerate(children)]
        lines.append('  }')
    path = gen / package.replace('.', '/') / 'R.java'
    path.parent.mkdir(parents=True, exist_ok=True)
    path.write_text('\n'.join(lines + ['}', '']))


# 1. unpack
main = aars('main.txt')
test = [a for a in aars('all.txt') if a not in main]
for d in (aar_dir, gen, out):
    shutil.rmtree(d, ignore_errors=True)
    d.mkdir(parents=True)
libs = []  # unpacked main AAR folders
for i, aar in enumerate(main + test):
    d = aar_dir / f'{i:02d}-{Path(aar).stem}'
    unzip(aar, d)
    for jar in [d / 'classes.jar', *sorted(d.glob('libs/*.jar'))]:
        if jar.exists():
            unzip(jar, target / ('classes' if aar in main else 'test-classes'), jar=True)
    if aar in main:
        libs.append(d)

# 2. + 3. library res and aapt
if not (src / 'AndroidManifest.xml').exists():
    sys.exit(f'android-res: {src}/AndroidManifest.xml is missing')
assets = src / 'assets'
if not assets.is_dir():
    assets = out / 'assets'
    assets.mkdir()
cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-I', FRAMEWORK, '-M', src / 'AndroidManifest.xml',
       '-A', assets, '-F', out / 'resources.ap_', '-J', gen, '--custom-package', pkg,
       '-m', '--output-text-symbols', out]
app_res = src / 'res'
public = app_res / 'values' / 'public.xml'
if public.exists():  # aapt gets a copy of src/main/res if public.xml needs what aapt lacks
    text = public.read_text(encoding='utf-8')
    kept = re.sub(r'<public\b[^>]*/>', pin_as_type_2, text)
    values = ''.join(f.read_text(encoding='utf-8') for f in app_res.glob('values/*.xml'))
    bare_ids = [n for n in re.findall(r'<public\b(?=[^>]*type="id")[^>]*name="([^"]+)"', kept)
                if not re.search(f'<(item type="id"|id) name="{n}"', values)]  # @+id is too late
    if kept != text or bare_ids:
        shutil.copytree(app_res, out / 'res')
        app_res = out / 'res'
        (app_res / 'values' / 'public.xml').write_text(kept, encoding='utf-8')
        (app_res / 'values' / 'public_ids.xml').write_text(
            '<resources>' + ''.join(f'<item type="id" name="{n}"/>' for n in bare_ids) + '</resources>\n')
if app_res.is_dir():
    cmd += ['-S', app_res]
for d in libs:
    if (d / 'res').is_dir():
        fix_res(d / 'res')
        cmd += ['-S', d / 'res']
subprocess.run([str(c) for c in cmd], check=True)
if public.exists() and kept != text:
    swap_types_1_and_2(out / 'resources.ap_', [out / 'R.txt', *gen.rglob('R.java')])

# 4. an R class per library package, with the app's ids
ids = {(typ, name): value for _, typ, name, value in read_r_txt(out / 'R.txt')}
packages = {}  # package -> (fields {type: {name: id}}, styleables {name: [(attr id, child name)]})
for d in libs:
    r_txt = d / 'R.txt'
    library = re.search(r'package="([^"]+)"', (d / 'AndroidManifest.xml').read_text()).group(1)
    if library == pkg or not r_txt.exists():
        continue
    fields, styleables = packages.setdefault(library, ({}, {}))
    for kind, typ, name, value in read_r_txt(r_txt):
        if typ != 'styleable':
            if (typ, name) in ids:  # names the app's build lacks (a library's stale deps) are left out
                fields.setdefault(typ, {})[name] = ids[typ, name]
        elif kind == 'int[]':
            styleable, lib_ids, children = name, re.findall(r'0x[0-9a-fA-F]+', value), []
            styleables[name] = children
        else:  # child: keep framework attrs (lStar too), take the app's id of the others
            lib_id = int(lib_ids[int(value)], 16)
            attr = lib_id if 0 < lib_id < 0x7f000000 else int(ids.get(('attr', name[len(styleable) + 1:]), '0'), 16)
            if attr:
                children.append((attr, name))
for package, (fields, styleables) in packages.items():
    write_r(package, fields, styleables)

# 5. where Robolectric finds the app's resources
config = target / 'test-classes' / 'com' / 'android' / 'tools' / 'test_config.properties'
config.parent.mkdir(parents=True, exist_ok=True)
config.write_text(f'android_resource_apk={out / "resources.ap_"}\n'
                  f'android_merged_manifest={src / "AndroidManifest.xml"}\n'
                  f'android_merged_assets={assets}\n'
                  f'android_custom_package={pkg}\n')
