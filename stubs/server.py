#!/usr/bin/env python3
"""Stand-in for the company's web server, for running and testing the app here.

python3 stubs/server.py PORT serves 127.0.0.1:PORT from stubs/seed.json and keeps what the app
sends in memory. Test helpers: GET /stub/store shows what it holds, POST /stub/reset reloads the seed.
"""
import email.parser
import hashlib
import json
import os
import sqlite3
import sys
import tempfile
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
ASSET_KEYS = ["AssetUID", "ClientID", "SourceID", "ModifiedUserID", "AssetLocationID", "SurveyType",
              "MapGrid", "HouseNumber", "Street1", "Street2", "AptSuite", "City", "ZIP", "State",
              "AssetIDNumber", "AssetLocationCode", "AssetCorrectionFlag", "AssetConfirmFlag",
              "NewAssetFlag", "CGEFlag", "InspectFlag", "ACFlag", "OtherIndicationFlag",
              "LeakIndicationFlag", "StatusType", "SortOrder", "AssetIDNumberCorrectionFlag",
              "Account_No", "Asset_Type", "Asset_Status", "Area", "Read_Seq", "Last_Known_Read",
              "Last_Known_Read_Date", "Avg_Daily_Consumption"]
# The app sends some asset values under other names than it downloads them.
SENT_ASSET_KEYS = {"MeterNumber": "AssetIDNumber", "MeterLocationCode": "AssetLocationCode",
                   "LocationCorrectionFlag": "AssetCorrectionFlag",
                   "MeterNumberIncorrectFlag": "AssetIDNumberCorrectionFlag"}
CGE_KEYS = ["CGEUID", "ClientID", "SourceID", "CreatedUserID", "ModifiedUserID", "SrcDTGMT", "SrcDTLT",
            "SrcOpenDTLT", "SrcClosedDTLT", "GPSSentence", "Latitude", "Longitude", "AssetUID",
            "CircumstanceType", "ReasonType", "OtherComments", "CNE_Comments"]
UID_KEYS = {"asset": "AssetUID", "cge": "CGEUID", "activity": "ActivityUID",
            "breadcrumb": "BreadcrumbUID", "equipment": "EquipmentUID",
            "inspection": "AssetInspectionUID", "workqueue": "WorkQueueFilter"}

lock = threading.Lock()
store = {}


def load_seed():
    seed = json.load(open(os.path.join(HERE, "seed.json")))
    client = seed["client"]
    queues = {q["WorkQueueFilter"]: q for q in seed["workqueues"]}
    assets = {}
    for a in seed["assets"]:
        q = queues[a["WorkQueue"]]
        full = {k: "" for k in ASSET_KEYS}
        full.update({"ClientID": client["ClientID"], "SourceID": "server", "ModifiedUserID": "0",
                     "NewAssetFlag": "0", "CGEFlag": "0", "InspectFlag": "0", "ACFlag": "0",
                     "OtherIndicationFlag": "0", "LeakIndicationFlag": "0",
                     "AssetCorrectionFlag": "0", "AssetConfirmFlag": "0",
                     "AssetIDNumberCorrectionFlag": "0", "SurveyType": q["SurveyType"],
                     "MapGrid": q["MapGrid"], "Area": a["WorkQueue"].split("-")[0]})
        full.update(a)
        assets[a["AssetUID"]] = full
    cges = {}
    for c in seed["cges"]:
        cges.setdefault(c["AssetUID"], []).append(dict({k: "" for k in CGE_KEYS},
                                                      ClientID=client["ClientID"], **c))
    store.clear()
    store.update(seed=seed, client=client, queues=queues, assets=assets, cges=cges,
                 received={}, images=[], image_dir=tempfile.mkdtemp(prefix="voyager-images-"))


def login(form):
    user = next((u for u in store["seed"]["users"]
                 if u["Username"].lower() == form.get("username", "").lower()), None)
    if user is None:
        return {"success": 0, "message": "Unknown user"}
    client = store["client"]
    dropdowns = []
    for name, items in store["seed"]["dropdowns"].items():
        for seq, item in enumerate(items):
            dropdowns.append({"rDropDownsID": len(dropdowns) + 1,
                              "DropDownUID": "DD-%s-%d" % (name, seq),
                              "FilterName": client["ClientID"] + "d_" + name,
                              "FieldDescription": item[0],
                              "BreadcrumbFreq": item[1] if len(item) > 1 else "0",
                              "SurveyMode": item[2] if len(item) > 2 else "0", "SortSeq": seq})
    digest = hashlib.sha512((user["Password"].lower() + user["Salt"]).encode()).hexdigest()
    return {"success": 1, "UserID": user["UserID"], "Hash": digest, "Salt": user["Salt"],
            "Clients": "%s:%s" % (client["Name"], client["ClientID"]),
            "Activities": "[" + ", ".join(user["Activities"]) + "]", "dropdowns": dropdowns}


def workqueues(form):
    result = []
    for f, q in store["queues"].items():
        if str(q["UserID"]) != form.get("userid") or form.get("clientid", store["client"]["ClientID"]) != store["client"]["ClientID"]:
            continue
        assets = [a for a in store["assets"].values() if a.get("WorkQueue") == f]
        result.append({"WorkQueueFilter": f, "DisplayWorkQueue": q["SurveyType"] + q["MapGrid"],
                       "OriginalCount": str(len(assets)),
                       "CurrentCount": str(sum(a["StatusType"] != "Completed" for a in assets))})
    return {"success": 1, "workqueues": result}


def assets(form):
    filters = [f for f in form.get("workqueuefilter", "").split(",") if f]
    if not filters or any(f not in store["queues"] for f in filters):
        return {"success": 0, "message": "Unknown work queue"}
    return {"success": 1, "assets": [{k: a[k] for k in ASSET_KEYS} for a in store["assets"].values()
                                     if a.get("WorkQueue") in filters]}


def receive(kind, data):
    """Stores one sent object; False when it cannot be read."""
    try:
        obj = json.loads(data)
    except ValueError:
        return False
    if kind not in UID_KEYS or not isinstance(obj, dict) or not obj.get(UID_KEYS[kind]):
        return False
    store["received"].setdefault(kind, []).append(obj)
    if kind == "asset":
        stored = store["assets"].setdefault(obj["AssetUID"], {k: "" for k in ASSET_KEYS})
        for k, v in obj.items():
            stored[SENT_ASSET_KEYS.get(k, k)] = v
    elif kind == "cge":
        cge = {k: obj.get(k, "") for k in CGE_KEYS}
        cge["CNE_Comments"] = obj.get("CNEComments", "")
        held = store["cges"].setdefault(obj.get("AssetUID", ""), [])
        held[:] = [c for c in held if c["CGEUID"] != cge["CGEUID"]] + [cge]
    return True


def make_db():
    fd, path = tempfile.mkstemp(suffix=".db")
    os.close(fd)
    os.remove(path)
    db = sqlite3.connect(path)
    db.executescript(open(os.path.join(HERE, "schema.sql")).read())
    db.commit()
    db.close()
    data = open(path, "rb").read()
    os.remove(path)
    return data


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, kind="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = urllib.parse.urlparse(self.path).path
        if path == "/Voyager/data.db":
            self.reply(200, make_db(), "application/octet-stream")
        elif path == "/stub/store":
            with lock:
                self.reply(200, {k: store[k] for k in ("assets", "cges", "received", "images")})
        else:
            self.reply(404, {"error": "not found"})

    def do_POST(self):
        path = urllib.parse.urlparse(self.path).path
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        kind = self.headers.get("Content-Type", "")
        with lock:
            if kind.startswith("multipart/"):
                message = email.parser.BytesParser().parsebytes(
                    b"Content-Type: " + kind.encode() + b"\r\n\r\n" + body)
                parts = {p.get_param("name", header="content-disposition"): p
                         for p in message.get_payload()} if message.is_multipart() else {}
                if path == "/voyager/send_json.php":
                    ok = "objectName" in parts and "JSON" in parts and receive(
                        parts["objectName"].get_payload(decode=True).decode(),
                        parts["JSON"].get_payload(decode=True).decode())
                    return self.reply(200 if ok else 400, {"success": 1 if ok else 0})
                if path == "/voyager/upload_image.php" and "image" in parts:
                    name = os.path.basename(parts["image"].get_filename() or "")
                    data = parts["image"].get_payload(decode=True) or b""
                    if not name or not data:
                        return self.reply(400, {"success": 0})
                    open(os.path.join(store["image_dir"], name), "wb").write(data)
                    store["images"].append(name)
                    return self.reply(200, {"success": 1})
                return self.reply(400, {"success": 0})
            form = {k: v[0] for k, v in urllib.parse.parse_qs(body.decode()).items()}
            if path == "/voyager/login.php":
                self.reply(200, login(form))
            elif path == "/voyager/get_all_workqueues.php":
                self.reply(200, workqueues(form))
            elif path == "/voyager/get_all_assets.php":
                self.reply(200, assets(form))
            elif path == "/voyager/get_all_cge.php":
                self.reply(200, {"CGEs": store["cges"].get(form.get("AssetUIDs", ""), [])})
            elif path == "/stub/reset":
                load_seed()
                self.reply(200, {"success": 1})
            else:
                self.reply(404, {"error": "not found"})

    def log_message(self, fmt, *args):
        sys.stderr.write("stub server: " + fmt % args + "\n")


if __name__ == "__main__":
    load_seed()
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
