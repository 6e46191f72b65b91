#!/usr/bin/env python3
"""Stand-in for the remote hosts the app names, for tests on this machine only (python3 standard
library). Listens on 127.0.0.1, HTTP on port 80 and HTTPS on port 443 with a self-signed
certificate (make-certs.sh) for the host names in stubs/hosts, and answers by the Host header:

  mobile.publisher.example  .../auth.php         sign-in service stand-in: refuses every login
                                                 ("result=0&error=..."); app_id, user_login,
                                                 user_password (md5 hex) from query or form
                            /tools/MM/release.php "1" when uid, umail, appid and tk are all given
                                                 (query or form), else "0"
                            /push/<app>/token/[dev/]and/[<token>]  push token: form/query field
                                                 "token" or the last path segment; appended to
                                                 STATE/tokens.txt and printed; "1" (no token: "0")
  any host                  /<path>              file <host>/<path> from STATE/www (files built by
                                                 sampledata.py at start) or else from DATA; a path
                                                 ending in "/" (or naming a folder) reads its "index"
                            /cut/<path>          the same file broken off mid-way: its full length
                                                 announced, half of it sent, then a connection reset
                            /chunked/<path>      the same file sent chunked, its length not announced

  python3 stubs/server.py [--data stubs/data] [--state target/stubs] [--pidfile FILE]
                          [--http 80] [--https 443]
Prints one line per request. Stop it with kill <pid> (SIGTERM or SIGINT).
"""
import argparse, mimetypes, os, re, signal, socket, ssl, struct, subprocess, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import sampledata  # noqa: E402

PUBLISHER = "mobile.publisher.example"
PUSH = re.compile(r"^/push/([^/]+)/token/(dev/)?and(?:/([^/]*))?/?$")
MD5 = re.compile(r"^[0-9a-f]{32}$")
LOCK = threading.Lock()


def sign_in(p):
    """The sign-in service stand-in: a well-formed request is refused as unknown credentials."""
    if not (p.get("app_id") and p.get("user_login") and MD5.match(p.get("user_password", ""))):
        return "result=0&error=missing_parameters"
    return "result=0&error=unknown_user"


def release(p):
    return "1" if all(p.get(k) for k in ("uid", "umail", "appid", "tk")) else "0"


def push(m, p, state):
    token = p.get("token") or m.group(3) or ""
    if not token:
        return "0"
    line = "%s %s %s %s\n" % (time.strftime("%Y-%m-%dT%H:%M:%S"), m.group(1), "dev" if m.group(2) else "prod", token)
    with LOCK, open(os.path.join(state, "tokens.txt"), "a") as f:
        f.write(line)
    print("push token recorded: " + line.strip(), flush=True)
    return "1"


class Server(ThreadingHTTPServer):
    daemon_threads = True
    request_queue_size = 64


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    roots = ()
    state = "."

    def do_GET(self):
        self.answer(b"")

    def do_HEAD(self):
        self.answer(b"", head=True)

    def do_POST(self):
        n = int(self.headers.get("Content-Length") or 0)
        self.answer(self.rfile.read(n) if n > 0 else b"")

    def params(self, query, body):
        p = {k: v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}
        if body and "json" not in (self.headers.get("Content-Type") or ""):
            p.update({k: v[-1] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()})
        return p

    def answer(self, body, head=False):
        u = urlsplit(self.path)
        host = (u.hostname or (self.headers.get("Host") or "").rsplit(":", 1)[0]).lower()
        path = unquote(u.path or "/")
        p = self.params(u.query, body)
        code, ctype, data = 200, "text/plain; charset=utf-8", None
        m = PUSH.match(path)
        if host == PUBLISHER and path.endswith("/auth.php"):
            data = sign_in(p)
        elif host == PUBLISHER and path == "/tools/MM/release.php":
            data = release(p)
        elif host == PUBLISHER and m:
            data = push(m, p, self.state)
        else:
            f = self.find(host, re.sub(r"^/(cut|chunked)/", "/", path))
            if f is None:
                code, data = 404, "not found: %s%s\n" % (host, path)
            else:
                with open(f, "rb") as fh:
                    data = fh.read()
                ctype = mimetypes.guess_type(f)[0] or ("text/xml; charset=utf-8" if data.startswith(b"<?xml") else "application/octet-stream")
        data = data.encode() if isinstance(data, str) else data
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        chunked = code == 200 and path.startswith("/chunked/")
        self.send_header(*(("Transfer-Encoding", "chunked") if chunked else ("Content-Length", str(len(data)))))
        self.end_headers()
        if not head and code == 200 and path.startswith("/cut/"):
            self.wfile.write(data[:len(data) // 2])
            time.sleep(0.2)
            self.close_connection = True
            self.connection.setsockopt(socket.SOL_SOCKET, socket.SO_LINGER, struct.pack("ii", 1, 0))
            self.connection.close()
        elif not head and chunked:
            self.wfile.write((b"%x\r\n%s\r\n" % (len(data), data) if data else b"") + b"0\r\n\r\n")
        elif not head:
            self.wfile.write(data)
        print("%s %s://%s%s -> %d %d" % (self.command, self.scheme, host, self.path if u.hostname is None else u.path,
                                         code, len(data)), flush=True)

    def find(self, host, path):
        parts = [s for s in path.split("/") if s]
        if not re.match(r"^[a-z0-9.-]+$", host) or any(s in (".", "..") for s in parts):
            return None
        for root in self.roots:
            f = os.path.join(root, host, *parts)
            if os.path.isdir(f) or path.endswith("/"):
                f = os.path.join(f, "index")
            if os.path.isfile(f):
                return f
        return None

    def log_message(self, *args):
        pass


def main():
    repo = os.path.dirname(HERE)
    ap = argparse.ArgumentParser(description="Stand-in server for the app's remote hosts.")
    ap.add_argument("--data", default=os.path.join(HERE, "data"))
    ap.add_argument("--state", default=os.path.join(repo, "target", "stubs"))
    ap.add_argument("--pidfile")
    ap.add_argument("--http", type=int, default=80)
    ap.add_argument("--https", type=int, default=443)
    ap.add_argument("--bind", default="127.0.0.1")
    a = ap.parse_args()
    state = os.path.abspath(a.state)
    os.makedirs(state, exist_ok=True)
    cert, key = os.path.join(state, "cert.pem"), os.path.join(state, "key.pem")
    if not (os.path.exists(cert) and os.path.exists(key)):
        subprocess.run(["sh", os.path.join(HERE, "make-certs.sh"), state], check=True)
    www = os.path.join(state, "www")
    n = sampledata.build(a.data, www)
    Handler.roots, Handler.state = (www, os.path.abspath(a.data)), state

    servers = []
    for port, tls in ((a.http, False), (a.https, True)):
        handler = type("H%d" % port, (Handler,), {"scheme": "https" if tls else "http"})
        srv = Server((a.bind, port), handler)
        if tls:
            ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
            ctx.load_cert_chain(cert, key)
            srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
        threading.Thread(target=srv.serve_forever, daemon=True).start()
        servers.append(srv)
    if a.pidfile:
        with open(a.pidfile, "w") as f:
            f.write("%d\n" % os.getpid())

    def stop(*_):
        if a.pidfile and os.path.exists(a.pidfile):
            os.remove(a.pidfile)
        print("stand-in server stopped", flush=True)
        os._exit(0)
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print("stand-in server pid %d: http 127.0.0.1:%d, https 127.0.0.1:%d, %d built files in %s, data %s"
          % (os.getpid(), a.http, a.https, n, www, a.data), flush=True)
    while True:
        signal.pause()


if __name__ == "__main__":
    main()
