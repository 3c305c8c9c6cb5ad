#!/usr/bin/env python3
"""Stand-in for the grants.gov REST services, which can't be reached from here; standard library only.
It answers from its data folder (the README lists what it answers). A URL in a record that is written as a path
("/forms/...") is answered as a URL of this stand-in.
Usage: python3 stubs/grantsgov.py [PORT] [DATA_FOLDER]   (defaults: 8090, stubs/grantsgov-data)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
DATA = os.path.realpath(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "grantsgov-data"))


class Handler(BaseHTTPRequestHandler):

    def answer(self, status, body, content_type="application/json"):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def read(self, *parts):
        path = os.path.realpath(os.path.join(DATA, *parts))
        if path.startswith(DATA + os.sep) and os.path.isfile(path):
            with open(path, "rb") as f:
                return f.read()
        return None

    def record(self, folder, key, form_body):
        number = parse_qs(form_body).get(key, [""])[0]
        data = self.read(folder, number + ".json") if number.isdigit() else None
        if data is None:
            return {}
        record = json.loads(data)
        for name, value in record.items():
            if isinstance(value, str) and value.startswith("/"):
                record[name] = "http://" + self.headers["Host"] + value
        return record

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        if self.path.endswith("/opportunity/details"):
            result = self.record("opportunities", "oppId", body)
        elif self.path.endswith("/opportunity/package"):
            result = self.record("packages", "pkgId", body)
        elif self.path.endswith("/forms/search"):
            params = json.loads(body or "{}")
            term = str(params.get("searchTerm", "")).lower()
            hits = [form for form in json.loads(self.read("forms.json"))
                    if term in form["formName"].lower() or term in form["formTitle"].lower()]
            result = {"hitCount": len(hits), "forms": hits[:int(params.get("rowsToReturn", 10))]}
        else:
            return self.answer(404, b"Not found", "text/plain")
        self.answer(200, json.dumps(result).encode())

    def do_GET(self):
        path = self.path.split("?")[0]
        if "/att/download/" in path:
            data = self.read("attachments", path.rsplit("/", 1)[1])
            if data is None:
                return self.answer(500, b"Unable to retrieve attachment: Invalid attachment id.", "text/plain")
            return self.answer(200, data, "application/octet-stream")
        data = self.read(*path.strip("/").split("/"))
        if data is None:
            return self.answer(404, b"Not found", "text/plain")
        self.answer(200, data, "application/xml" if path.endswith(".xsd") else "application/octet-stream")


if __name__ == "__main__":
    print(f"grants.gov stand-in on http://localhost:{PORT}, data from {DATA}", flush=True)
    ThreadingHTTPServer(("localhost", PORT), Handler).serve_forever()
