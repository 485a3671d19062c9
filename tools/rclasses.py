#!/usr/bin/env python3
"""Helpers of tools/resources.sh.

patch RES: rewrites aapt2-only forms in an unpacked AAR's res folder so that aapt v1 reads it
  (<id name/> items, android:lStar, formats on android: attrs in styleables, <macro>, forward @id).
libraries AARDIR RTXT OUT SRC: writes, for each AAR with symbols, an R class in its package holding
  those symbols with the app's final values, leaving out (package, type) pairs that SRC commits
  itself as top-level R$type classes.
"""
import os
import re
import sys


def patch(res):
    macros = {}
    for root, _, files in os.walk(res):
        for name in files:
            if not name.endswith('.xml'):
                continue
            text = open(os.path.join(root, name), encoding='utf-8').read()
            for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
                macros[m.group(1)] = m.group(2).strip()
    for root, _, files in os.walk(res):
        folder = os.path.basename(root)
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(root, name)
            text = old = open(path, encoding='utf-8').read()
            if folder.startswith('values'):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
                text = re.sub(r'<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
                text = re.sub(r'(<declare-styleable.*?</declare-styleable>)',
                              lambda m: re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                                                lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(1)),
                              text, flags=re.S)
            if folder.startswith('color'):
                text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
            if folder.startswith('layout'):
                text = re.sub(r'"@id/', '"@+id/', text)
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            if text != old:
                open(path, 'w', encoding='utf-8').write(text)


def read_symbols(path):
    rows = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            rows[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return rows


def libraries(aardir, rtxt, out, src):
    final = read_symbols(rtxt)
    packages = {}
    for name in sorted(os.listdir(aardir)):
        d = os.path.join(aardir, name)
        r = os.path.join(d, 'R.txt')
        manifest = os.path.join(d, 'AndroidManifest.xml')
        if not os.path.exists(r) or os.path.getsize(r) == 0 or not os.path.exists(manifest):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
        if package in ('com.torteren.camera.maker', 'app'):
            continue
        keys = packages.setdefault(package, set())
        keys.update(k for k in read_symbols(r) if k in final)
    for package, keys in packages.items():
        committed = {t for t in {k[0] for k in keys}
                     if os.path.exists(os.path.join(src, *package.split('.'), 'R$%s.java' % t))}
        types = {}
        for kind, name in sorted(keys):
            if kind not in committed:
                types.setdefault(kind, []).append(name)
        lines = ['package %s;' % package, '', 'public final class R {']
        for kind, names in sorted(types.items()):
            lines.append('  public static final class %s {' % kind)
            for name in names:
                jtype, value = final[(kind, name)]
                value = value.replace('{', '{ ').replace('}', ' }') if jtype == 'int[]' else value
                lines.append('    public static final %s %s = %s;' % (jtype, name, value))
            lines.append('  }')
        lines.append('}')
        folder = os.path.join(out, *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
            f.write('\n'.join(lines) + '\n')


if __name__ == '__main__':
    if sys.argv[1] == 'patch':
        patch(sys.argv[2])
    else:
        libraries(*sys.argv[2:6])
