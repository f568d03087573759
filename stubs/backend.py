#!/usr/bin/env python3
"""Stand-in for AutoHelper's backend, for runs on this machine (not the real service).

A small HTTP server on 127.0.0.1 answering POST /api/AM/<name> with {"status", "info", "data"} as
ApiClient parses it. It stands in for the licence server too, so doLogin, checkStatus and bindUid
always refuse. The rest works on a data file (see example-data.json):
  notices, loginNotices, activities  the file's lists
  checkUpdate                        current_version_code against the file's latest release
  execStart, clientLog               appended to a log file (one JSON line each) and acknowledged
GET /files/<path> serves the files of a folder, for image and download URLs; "{base}" in the data
file's strings stands for this server's address.

  usage: stubs/backend.py DATA_FILE [--port 8765] [--files DIR] [--log FILE]
"""
import argparse
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def load_data(path, base):
    with open(path, encoding="utf-8") as f:
        return json.loads(f.read().replace("{base}", base))


def answer(status, info="", data=None):
    return {"status": status, "info": info, "data": data}


def check_update(data, body):
    releases = data.get("releases", [])
    if not releases:
        return answer(1, "", {"update_type": "none"})
    latest = max(releases, key=lambda r: r["version_code"])
    current = int(body.get("current_version_code", 0))
    if current >= latest["version_code"]:
        update_type = "none"
    else:
        update_type = "force" if latest.get("force") else "normal"
    return answer(1, "", {
        "update_type": update_type,
        "latest_version_code": latest["version_code"],
        "latest_version_name": latest.get("version_name", ""),
        "download_url": latest.get("download_url", ""),
        "release_note": latest.get("release_note", ""),
        "apk_id": latest.get("apk_id", 0),
    })


def make_handler(args, base):
    def record(name, body):
        with open(args.log, "a", encoding="utf-8") as f:
            f.write(json.dumps({"endpoint": name, "body": body}, ensure_ascii=False) + "\n")
        return answer(1, "ok", {})

    endpoints = {
        # the licence server's part: always refused
        "doLogin": lambda data, body: answer(1, "", {
            "status_key": "expired",
            "ui_title": "授权服务不可用",
            "ui_message": "本机的后端替身不发放授权，设备无法登录。",
            "ui_show_retry": True,
        }),
        "checkStatus": lambda data, body: answer(0, "授权服务不可用", {"status_key": "expired"}),
        "bindUid": lambda data, body: answer(0, "授权服务不可用，无法绑定"),
        "notices": lambda data, body: answer(1, "", {"notices": data.get("notices", [])}),
        "loginNotices": lambda data, body: answer(1, "", {"notices": data.get("login_notices", [])}),
        "activities": lambda data, body: answer(1, "", {"activities": data.get("activities", {})}),
        "checkUpdate": check_update,
        "execStart": lambda data, body: record("execStart", body),
        "clientLog": lambda data, body: record("clientLog", body),
    }

    class Handler(BaseHTTPRequestHandler):
        def send(self, code, payload, content_type="application/json; charset=utf-8"):
            self.send_response(code)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(payload)))
            self.end_headers()
            self.wfile.write(payload)

        def do_POST(self):
            length = int(self.headers.get("Content-Length", 0))
            body = json.loads(self.rfile.read(length) or b"{}")
            name = self.path.removeprefix("/api/AM/")
            endpoint = endpoints.get(name) if self.path.startswith("/api/AM/") else None
            if endpoint is None:
                result, code = answer(0, "unknown endpoint: " + self.path), 404
            else:
                result, code = endpoint(load_data(args.data, base), body), 200
            self.send(code, json.dumps(result, ensure_ascii=False).encode("utf-8"))

        def do_GET(self):
            root = os.path.realpath(args.files)
            path = os.path.realpath(os.path.join(root, self.path.removeprefix("/files/")))
            if not self.path.startswith("/files/") or not path.startswith(root + os.sep) or not os.path.isfile(path):
                self.send(404, b"not found", "text/plain")
                return
            with open(path, "rb") as f:
                self.send(200, f.read(), "application/octet-stream")

    return Handler


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="AutoHelper backend stand-in")
    parser.add_argument("data", help="data file (JSON), e.g. stubs/example-data.json")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--files", default=os.path.join(here, "files"), help="folder served under /files/")
    parser.add_argument("--log", default="backend-log.jsonl", help="where execStart and clientLog are recorded")
    args = parser.parse_args()
    base = "http://127.0.0.1:%d" % args.port
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(args, base))
    print("backend stand-in on %s/api/AM/ (data %s)" % (base, args.data), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
