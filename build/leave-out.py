#!/usr/bin/env python3
"""Recomputes the pom's leave-out list: compiles src/main/java, stubs/ and the generated R, drops
every file with an error and compiles again until what is left builds, then writes the dropped
files between the leave-out markers of pom.xml.  Needs one `mvn generate-sources` first.
    python3 build/leave-out.py
"""
import os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
roots = ['src/main/java', 'stubs', 'target/generated-sources/r']
files = [os.path.join(d, f) for r in roots if os.path.isdir(r)
         for d, _, fs in os.walk(r) for f in fs if f.endswith('.java')]
cp = 'target/aar-classes:' + open('target/classpath.txt').read().strip()
left_out = set()
while True:
    with tempfile.TemporaryDirectory() as tmp:
        with open(os.path.join(tmp, 'sources'), 'w') as f:
            f.write('\n'.join(x for x in files if x not in left_out))
        run = subprocess.run(['javac', '--release', '11', '-encoding', 'UTF-8', '-nowarn', '-proc:none',
                              '-Xmaxerrs', '100000', '-cp', cp, '-d', os.path.join(tmp, 'c'),
                              '@' + os.path.join(tmp, 'sources')], capture_output=True, text=True)
    bad = set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error:', run.stderr, re.M))
    print(f'{len(left_out)} left out, {len(bad)} more with errors', file=sys.stderr)
    if not bad:
        if run.returncode:
            sys.exit(run.stderr)
        break
    left_out |= bad
rel = sorted(os.path.relpath(x, next(r for r in roots if x.startswith(r + '/'))) for x in left_out)
pom = open('pom.xml').read()
body = ''.join(f'            <exclude>{x}</exclude>\n' for x in rel)
pom = re.sub(r'(<!-- leave-out:start -->\n).*?(\s*<!-- leave-out:end -->)', lambda m: m.group(1) + body.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(f'{len(rel)} files left out of the build', file=sys.stderr)
