#!/usr/bin/env python3
"""Stand-in for the app's API server, which can't be had here.

Answers the app's requests, told apart by `req` (the task's returnId), from api_data.json beside
it: 32 the stamp rally list, 33 record an entry, 34 one object, 99 a beacon. Completions are kept
per device id (`did`) while it runs; user_score and each entry's complete come from them. Anything
unknown gets errCode 1. Usage: python3 stubs/api_server.py [port] (8765 by default, the port of
the app's api_url string).
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'api_data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
completed = {}  # device id -> ids of the entries it recorded


def answer(q):
    done = completed.setdefault(q.get('did', ''), set())
    req = q.get('req')
    if req == '32':
        entries = [dict(e, complete=int(e['id'] in done)) for e in DATA['entries']]
        score = sum(e['point'] for e in entries if e['complete'])
        return dict(errCode=0, clear=DATA['clear'], msg=DATA['msg'], user_score=score, list=entries)
    if req == '33':
        for e in DATA['entries']:
            if str(e['id']) == q.get('subId') and str(e['stamp_id']) == q.get('shopId'):
                done.add(e['id'])
                return dict(errCode=0)
    if req == '34' and q.get('shopId') in DATA['objects']:
        return dict(DATA['objects'][q['shopId']], errCode=0)
    if req == '99':
        for b in DATA['beacons']:
            if str(b['major']) == q.get('major') and str(b['minor']) == q.get('minor'):
                return dict(errCode=0, object_id=b['object_id'], msg=b['msg'])
    return dict(errCode=1)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = json.dumps(answer(dict(parse_qsl(urlparse(self.path).query))), ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('API server stand-in on http://127.0.0.1:%d/api' % port, flush=True)
    server.serve_forever()
