#!/usr/bin/env python3
"""Builds the binary sample files the stand-in server (server.py) serves: covers (PNG), PDFs and
zip archives, python3 standard library only. It reads the committed catalog and feeds in the data
folder and writes every file they name on a stand-in host under OUT/<host>/<path>:
  python3 stubs/sampledata.py [--data stubs/data] OUT      (server.py runs it at start)

Per publication of publications.plist: Cover URL -> PNG; Sample URL -> sample.pdf (2 pages, no
outline: the reader's index shows s_summary_empty); Download URL -> archive.zip, or the PDF itself
when the URL ends in .pdf. archive.zip holds, in the order Decompress needs (folders first):
  main.pdf (local_pdfname), son.mp3, galerie/ (image1..3.png), documents/ (doc1.pdf, doc2.pdf)
Every main.pdf has 6 A4 pages (595 x 842, origin bottom left), an outline with one entry
per page, and these /Link annotations with /URI actions (rect = x1 y1 x2 y2, PDF user space;
page is 1-based):
  page rect               URI                                                  OnOpenURI route
  1    50 640 545 700     #page=4                                              go to page index 3
  1    50 560 545 620     openPopupWithContent:youtubeID=M7lc1UVf-VE           LinkWebView youtube.com
  1    50 480 545 540     popup:youtubeID=aqz-KE-bpKQ                          YouTubeActivity
  1    50 400 545 460     popup:son.mp3                                        MediaPlayerActivity
  1    50 320 545 380     popup:galerie                                        GalleryActivity (3 png)
  1    50 240 545 300     popup:documents                                      PDFNavListActivity
  1    50 160 545 220     embed:documents                                      PDFNavListActivity
  2    50 640 545 700     www.feeds.example/category/news/                     LinkWebView http://www.
  2    50 560 545 620     mailto:contact@publisher.example                     mail chooser or toast
  2    50 480 545 540     https://s3.amazonaws.com/flippad_applications/demo/annexe.pdf  viewer URL
  2    50 400 545 460     https://www.feeds.example/category/news/             LinkWebView as is
  2    50 320 545 380     https://www.videofeed.example/category/videos/&buttonTypeWeb  marker stripped
Search words: "artichaut" on pages 3 and 5, "kiosque" on page 6. Outline titles: see OUTLINE.
"""
import argparse, io, os, plistlib, re, struct, zipfile, zlib
from urllib.parse import urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
W, H = 595, 842
LINKS = [
    [("#page=4", "Aller a la page 4"),
     ("openPopupWithContent:youtubeID=M7lc1UVf-VE", "Video YouTube (web)"),
     ("popup:youtubeID=aqz-KE-bpKQ", "Video YouTube (lecteur)"),
     ("popup:son.mp3", "Ecouter le son"),
     ("popup:galerie", "Galerie d'images"),
     ("popup:documents", "Documents PDF (popup)"),
     ("embed:documents", "Documents PDF (embed)")],
    [("www.feeds.example/category/news/", "Site web (www.)"),
     ("mailto:contact@publisher.example", "Nous ecrire"),
     ("https://s3.amazonaws.com/flippad_applications/demo/annexe.pdf", "Annexe PDF en ligne"),
     ("https://www.feeds.example/category/news/", "Actualites en ligne"),
     ("https://www.videofeed.example/category/videos/&buttonTypeWeb", "Videos en ligne")]]
OUTLINE = ["Sommaire et liens", "Liens web", "Le printemps au jardin", "Recettes de saison",
           "Interview", "Agenda"]
BODY = {3: "Semez le radis et plantez l'artichaut des le mois de mars.",
        4: "Soupe de fanes, tarte aux poireaux et salade croquante.",
        5: "Un maraicher raconte son premier artichaut de l'annee.",
        6: "Retrouvez chaque numero dans le kiosque de l'application."}


def link_rect(i):
    return (50, 640 - 80 * i, 545, 700 - 80 * i)


def pdf_str(s):
    return "(" + s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ")"


def pdf(pages, outline=(), title="Demo"):
    """pages: list of (lines, links); lines: [(x, y, size, text)], links: [(rect, uri)].
    outline: titles, entry i pointing to page i. Returns the bytes of a PDF 1.4 file."""
    objs = {}
    n = [3]                       # 1 catalog, 2 page tree, 3 font
    def new():
        n[0] += 1
        return n[0]
    page_ids = []
    for lines, links in pages:
        pid, cid = new(), new()
        ops = []
        for (x1, y1, x2, y2), _ in links:
            ops.append("0 0 0.8 RG 1 w %d %d %d %d re S" % (x1, y1, x2 - x1, y2 - y1))
        for x, y, size, text in lines:
            ops.append("BT /F1 %d Tf %d %d Td %s Tj ET" % (size, x, y, pdf_str(text)))
        stream = "\n".join(ops).encode("latin-1", "replace")
        objs[cid] = b"<< /Length %d >>\nstream\n" % len(stream) + stream + b"\nendstream"
        annots = []
        for rect, uri in links:
            aid = new()
            annots.append("%d 0 R" % aid)
            objs[aid] = ("<< /Type /Annot /Subtype /Link /Rect [%d %d %d %d] /Border [0 0 0] "
                         "/A << /S /URI /URI %s >> >>" % (rect + (pdf_str(uri),))).encode("latin-1", "replace")
        objs[pid] = ("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %d %d] /Resources << /Font "
                     "<< /F1 3 0 R >> >> /Contents %d 0 R%s >>"
                     % (W, H, cid, " /Annots [%s]" % " ".join(annots) if annots else "")).encode()
        page_ids.append(pid)
    cat = "<< /Type /Catalog /Pages 2 0 R"
    if outline:
        oid = new()
        items = [new() for _ in outline]
        for i, (t, it) in enumerate(zip(outline, items)):
            s = "<< /Title %s /Parent %d 0 R /Dest [%d 0 R /XYZ 0 %d 0]" % (pdf_str(t), oid, page_ids[i], H)
            s += " /Prev %d 0 R" % items[i - 1] if i else ""
            s += " /Next %d 0 R" % items[i + 1] if i + 1 < len(items) else ""
            objs[it] = (s + " >>").encode("latin-1", "replace")
        objs[oid] = b"<< /Type /Outlines /First %d 0 R /Last %d 0 R /Count %d >>" % (items[0], items[-1], len(items))
        cat += " /Outlines %d 0 R /PageMode /UseOutlines" % oid
    objs[1] = (cat + " >>").encode()
    objs[2] = ("<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join("%d 0 R" % p for p in page_ids), len(page_ids))).encode()
    objs[3] = b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
    info = new()
    objs[info] = ("<< /Title %s /Producer (flippad stubs sampledata.py) >>" % pdf_str(title)).encode("latin-1", "replace")
    out = bytearray(b"%PDF-1.4\n%\xe2\xe3\xcf\xd3\n")
    offsets = []
    for i in range(1, n[0] + 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n" % i + objs[i] + b"\nendobj\n"
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (n[0] + 1)
    out += b"".join(b"%010d 00000 n \n" % o for o in offsets)
    out += b"trailer\n<< /Size %d /Root 1 0 R /Info %d 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (n[0] + 1, info, xref)
    return bytes(out)


def publication_pdf(title):
    pages = []
    for p in range(1, 7):
        lines = [(50, 780, 22, title), (50, 750, 14, "Page %d - %s" % (p, OUTLINE[p - 1]))]
        links = []
        for i, (uri, label) in enumerate(LINKS[p - 1] if p <= 2 else []):
            r = link_rect(i)
            links.append((r, uri))
            lines += [(r[0] + 10, r[1] + 34, 14, label), (r[0] + 10, r[1] + 12, 9, uri)]
        if p in BODY:
            lines.append((50, 700, 12, BODY[p]))
        pages.append((lines, links))
    return pdf(pages, OUTLINE, title)


def simple_pdf(title, n, outline=True):
    pages = [([(50, 780, 22, title), (50, 740, 12, "Page %d sur %d" % (p, n))], []) for p in range(1, n + 1)]
    return pdf(pages, ["%s - page %d" % (title, p) for p in range(1, n + 1)] if outline else (), title)


def png(w, h, seed):
    """Solid colour chosen by seed, a darker band and a frame: a small valid RGB PNG."""
    c = [(seed * k) % 200 + 40 for k in (37, 91, 53)]
    d = bytes(v // 2 for v in c)
    c = bytes(c)
    rows = []
    for y in range(h):
        edge = y < 4 or y >= h - 4
        band = h // 3 <= y < h // 2
        line = (d if edge or band else c) * w
        line = d * 4 + line[12:-12] + d * 4
        rows.append(b"\0" + line)
    def chunk(t, b):
        return struct.pack(">I", len(b)) + t + b + struct.pack(">I", zlib.crc32(t + b))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b""))


def mp3():
    """ID3v2 header and four silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes)."""
    return b"ID3\x03\0\0\0\0\0\0" + (b"\xff\xfb\x90\x00" + bytes(413)) * 4


def archive(title):
    entries = [("main.pdf", publication_pdf(title)), ("son.mp3", mp3()), ("galerie/", None)]
    entries += [("galerie/image%d.png" % i, png(160, 120, i * 7)) for i in (1, 2, 3)]
    entries += [("documents/", None), ("documents/doc1.pdf", simple_pdf("Document annexe 1", 2)),
                ("documents/doc2.pdf", simple_pdf("Document annexe 2", 1))]
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            zi = zipfile.ZipInfo(name, (2024, 1, 1, 0, 0, 0))
            zi.compress_type = zipfile.ZIP_STORED if data is None else zipfile.ZIP_DEFLATED
            zi.external_attr = (0o40755 << 16 | 0x10) if data is None else (0o644 << 16)
            z.writestr(zi, data or b"")
    return buf.getvalue()


def local(out, url):
    """Where a URL's file lives under out: <host>/<path>; the old bucket-host form maps to the
    path-style one, as PlistService rewrites it."""
    u = urlsplit(url)
    host, path = u.hostname, u.path
    if host == "flippad_applications.s3.amazonaws.com":
        host, path = "s3.amazonaws.com", "/flippad_applications" + path
    return os.path.join(out, host, path.lstrip("/"))


def put(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def build(data, out):
    count = 0
    for root, _, files in os.walk(data):
        for name in files:
            src = os.path.join(root, name)
            if name == "publications.plist":
                with open(src, "rb") as f:
                    for i, pub in enumerate(plistlib.load(f)):
                        t = pub["Title"]
                        put(local(out, pub["Cover URL"]), png(150, 200, i + 3))
                        put(local(out, pub["Sample URL"]), simple_pdf("Extrait - " + t, 2, outline=False))
                        dl = pub["Download URL"]
                        put(local(out, dl), archive(t) if dl.endswith(".zip") else publication_pdf(t))
                        count += 3
            else:
                with open(src, "rb") as f:
                    text = f.read().decode("utf-8", "replace")
                for i, url in enumerate(re.findall(r'media:content url="([^"]+\.png)"', text)):
                    put(local(out, url), png(300, 180, i + 11))
                    count += 1
    put(local(out, LINKS[1][2][0]), simple_pdf("Annexe en ligne", 1))
    return count + 1


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description="Build the stand-in server's binary sample files.")
    ap.add_argument("--data", default=os.path.join(HERE, "data"))
    ap.add_argument("out")
    a = ap.parse_args()
    print("sampledata: %d files in %s" % (build(a.data, a.out), a.out))
