#!/usr/bin/env python3
"""Swaps two resource type ids of the app package (0x7f) after aapt has run.

Debian's aapt (aapt1) insists that type 0x01 is attr, while the code numbers its animations at
0x7f01xxxx (app/resources/AnimationResIds). res/values/public_anim.xml pins them at type 0x04, and
this script then swaps types 0x01 and 0x04 everywhere aapt wrote them: the resource table
(type names, type chunks, references, style keys), the compiled XML files in the resource APK and
the generated R classes.
Usage: swap-res-types.py <resources.ap_> <R sources dir> [a b]   (type ids, default 1 4)
"""
import os, re, struct, sys, zipfile

ap, rdir = sys.argv[1], sys.argv[2]
A, B = (int(sys.argv[3], 0), int(sys.argv[4], 0)) if len(sys.argv) > 4 else (1, 4)
REF_TYPES = (1, 2, 7, 8)  # reference, attribute, dynamic reference, dynamic attribute


def swap_id(v):
    if v >> 24 == 0x7f:
        t = (v >> 16) & 0xff
        if t in (A, B):
            return (v & 0xff00ffff) | ((B if t == A else A) << 16)
    return v


def patch_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def patch_value(buf, off):  # Res_value: size u16, res0 u8, dataType u8, data u32
    if buf[off + 3] in REF_TYPES:
        patch_u32(buf, off + 4)


def pool_strings(buf, off):
    """(offset of each string's bytes, its length in bytes, is utf8) in a string pool chunk."""
    _, hsize, _, count, _, flags, strings_start, _ = struct.unpack_from('<HHIIIIII', buf, off)
    utf8 = bool(flags & 0x100)
    out = []
    for i in range(count):
        p = off + strings_start + struct.unpack_from('<I', buf, off + hsize + 4 * i)[0]
        if utf8:
            p += 2 if buf[p] & 0x80 else 1  # length in chars
            n = buf[p] & 0x7f
            if buf[p] & 0x80:
                n = (n << 8) | buf[p + 1]
                p += 1
            out.append((p + 1, n))
        else:
            n = struct.unpack_from('<H', buf, p)[0]
            out.append((p + 2, 2 * n))
    return out


def patch_table(data):
    buf = bytearray(data)
    _, hsize, _, _ = struct.unpack_from('<HHII', buf, 0)
    off = hsize
    while off < len(buf):
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200 and struct.unpack_from('<I', buf, off + 8)[0] == 0x7f:
            patch_package(buf, off, chsize, csize)
        off += csize
    return bytes(buf)


def patch_package(buf, pkg, hsize, size):
    type_strings = pkg + struct.unpack_from('<I', buf, pkg + 268)[0]
    names = pool_strings(buf, type_strings)
    (pa, la), (pb, lb) = names[A - 1], names[B - 1]
    if la != lb:
        sys.exit('swap-res-types: type names of unequal length')
    buf[pa:pa + la], buf[pb:pb + lb] = bytes(buf[pb:pb + lb]), bytes(buf[pa:pa + la])
    off = pkg + hsize
    while off < pkg + size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype in (0x0201, 0x0202) and buf[off + 8] in (A, B):
            buf[off + 8] = B if buf[off + 8] == A else A
        if ctype == 0x0201:
            count, entries_start = struct.unpack_from('<II', buf, off + 12)
            for i in range(count):
                e = struct.unpack_from('<I', buf, off + chsize + 4 * i)[0]
                if e == 0xffffffff:
                    continue
                e += off + entries_start
                esize, eflags = struct.unpack_from('<HH', buf, e)
                if eflags & 1:  # complex: parent, count, then (name, value) maps
                    patch_u32(buf, e + 8)
                    n = struct.unpack_from('<I', buf, e + 12)[0]
                    for m in range(n):
                        mp = e + esize + 12 * m
                        patch_u32(buf, mp)
                        patch_value(buf, mp + 4)
                else:
                    patch_value(buf, e + esize)
        off += csize


def patch_xml(data):
    buf = bytearray(data)
    if struct.unpack_from('<H', buf, 0)[0] != 0x0003:
        return data
    off = struct.unpack_from('<H', buf, 2)[0]
    while off < len(buf):
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0180:  # resource map
            for p in range(off + chsize, off + csize, 4):
                patch_u32(buf, p)
        elif ctype == 0x0102:  # start element
            ext = off + chsize
            astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(acount):
                patch_value(buf, ext + astart + asize * i + 12)
        elif ctype == 0x0104:  # cdata
            patch_value(buf, off + chsize + 4)
        off += csize
    return bytes(buf)


tmp = ap + '.tmp'
with zipfile.ZipFile(ap) as zin, zipfile.ZipFile(tmp, 'w') as zout:
    for info in zin.infolist():
        data = zin.read(info.filename)
        if info.filename == 'resources.arsc':
            data = patch_table(data)
        elif info.filename.endswith('.xml'):
            data = patch_xml(data)
        zout.writestr(info, data)
os.replace(tmp, ap)

pat = re.compile(r'0x7f(%02x|%02x)([0-9a-f]{4})' % (A, B))
for dp, _, fs in os.walk(rdir):
    for f in fs:
        if f == 'R.java':
            p = os.path.join(dp, f)
            s = open(p).read()
            s2 = pat.sub(lambda m: '0x7f%02x%s' % (B if int(m.group(1), 16) == A else A, m.group(2)), s)
            if s2 != s:
                open(p, 'w').write(s2)
