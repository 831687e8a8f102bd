#!/usr/bin/env python3
"""Un-stage what compiles: python3 build/stage.py PREFIX [PREFIX ...]

Run from the root of a checkout. Takes the staging list of pom.xml (between 'staging list: begin' and
'end'), removes every file under the given prefixes (paths relative to src/main/java, e.g.
io/gallero/sdk/image or io/gallero/sdk/barcode/BarcodeItem.kt), then compiles (mvn -B compile) and puts
back each file that still fails, until the build compiles. Writes the list back, compressed to dir/**
where a whole folder is staged. Prints what stayed staged under the prefixes.
Use --dry to only print the expanded list.
"""
import os, re, shutil, subprocess, sys

args = [a for a in sys.argv[1:] if not a.startswith('--')]
prefixes = [a.strip('/') for a in args]
root = os.getcwd()
files = sorted(os.path.relpath(os.path.join(dp, f), 'src/main/java')
               for dp, _, fs in os.walk('src/main/java') for f in fs)
pom = open('pom.xml').read()
m = re.search(r'<!-- staging list: begin -->\n(.*?)\s*<!-- staging list: end -->', pom, re.S)
entries = re.findall(r'<exclude>([^<]+)</exclude>', m.group(1))
excl = set()
for e in entries:
    if e.endswith('/**'):
        excl |= {f for f in files if f.startswith(e[:-2])}
    elif e in files:
        excl.add(e)
def under(f):
    return any(f == p or f.startswith(p + '/') for p in prefixes)
excl = {f for f in excl if not under(f)}

def write(ex):
    out = []
    def walk(d):
        allf = [f for f in files if f.startswith(d + '/')] if d else files
        if d and allf and all(f in ex for f in allf):
            out.append(d + '/**'); return
        off = len(d) + 1 if d else 0
        for f in allf:
            if '/' not in f[off:] and f in ex: out.append(f)
        for s in sorted(set(f[off:].split('/')[0] for f in allf if '/' in f[off:])):
            walk((d + '/' + s) if d else s)
    walk('')
    body = ''.join('                    <exclude>%s</exclude>\n' % e for e in out)
    p = open('pom.xml').read()
    p = re.sub(r'(<!-- staging list: begin -->\n)(.*?)(                    <!-- staging list: end -->)',
               lambda mm: mm.group(1) + body + mm.group(3), p, flags=re.S)
    open('pom.xml', 'w').write(p)

if '--dry' in sys.argv:
    print('\n'.join(sorted(excl))); sys.exit(0)
for it in range(40):
    write(excl)
    shutil.rmtree('target/staged-sources', ignore_errors=True)
    shutil.rmtree('target/classes', ignore_errors=True)
    r = subprocess.run(['mvn', '-B', 'compile'], capture_output=True, text=True)
    errs = set(re.findall(r'staged-sources/([^\s:]+\.(?:kt|java))', r.stdout))
    print('round', it, 'rc', r.returncode, 'failing files', len(errs), flush=True)
    if r.returncode == 0:
        break
    if not errs:
        print(r.stdout[-4000:]); sys.exit(1)
    excl |= errs
staged = sorted(f for f in excl if under(f))
print('still staged under the prefixes (%d):' % len(staged))
print('\n'.join(staged))
