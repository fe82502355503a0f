# Stand-in for the app's web service (the real server is not part of this project): python3 stubs/server.py [data.json]
import datetime
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE_SIZE = 10
LINKEDIN_PAGE = """<!DOCTYPE html>
<html><head><title>Sign in</title></head><body>
<h2>Sign in</h2>
<form method="get" action="/linkedin">
<p><input type="email" name="email" placeholder="Email"></p>
<p><input type="password" name="password" placeholder="Password"></p>
<p><button type="submit">Sign in</button></p>
</form></body></html>
"""


def load(path):
    with open(path) as f:
        data = json.load(f)
    today = datetime.date.today()
    for t in data["trips"]:
        day = today - datetime.timedelta(days=t.pop("daysAgo"))
        t["tTripRequestDate"] = day.isoformat() + " " + t.pop("time")
    return data


def port():
    try:
        with open(os.path.join(HERE, "../src/main/res/values/strings.xml")) as f:
            return int(re.search(r'name="server_url">http://127\.0\.0\.1:(\d+)/', f.read()).group(1))
    except (OSError, AttributeError):
        return 8123


def money(v):
    v = round(v, 2) + 0.0
    return ("-" if v < 0 else "") + DATA["CurrencySymbol"] + " " + "%.2f" % abs(v)


def driver_amount(t):
    # Cash: the driver holds the fare and owes the commission; Card: the driver is owed fare - commission.
    return -t["fCommission"] if t["ePaymentType"] == "Cash" else t["fFare"] - t["fCommission"]


def row(t):
    r = {k: t[k] for k in ("iTripId", "vRideNo", "tTripRequestDate", "eDriverPaymentStatus", "ePaymentType")}
    r["fDriverAmount"] = "%.2f" % (round(driver_amount(t), 2) + 0.0)
    r["display_fDriverAmount"] = money(driver_amount(t))
    return r


def get_amount(p):
    driver = p.get("iDriverId", "")
    if not driver:
        return {"Action": "0", "message": "LBL_NO_DATA_AVAIL"}
    status, start, end = p.get("searchDriverPayment", ""), p.get("startDate", ""), p.get("endDate", "")
    trips = [t for t in DATA["trips"] if t["iDriverId"] == driver
             and (not status or t["eDriverPaymentStatus"] == status)
             and (not start or t["tTripRequestDate"][:10] >= start)
             and (not end or t["tTripRequestDate"][:10] <= end)]
    trips.sort(key=lambda t: (t["tTripRequestDate"], t["iTripId"]), reverse=True)
    unsettled = [t for t in trips if t["eDriverPaymentStatus"] == "Unsettelled"]
    total = round(sum(driver_amount(t) for t in unsettled), 2) + 0.0
    try:
        page = max(int(p.get("page") or 1), 1)
    except ValueError:
        page = 1
    rows = [row(t) for t in trips[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]]
    return {"Action": "1", "message": {"driverTripsData": rows, "tripPaymentData": {
        "transferAmount": "%.2f" % total, "display_transferAmount": money(total), "tripCount": str(len(unsettled))}},
        "NextPage": str(page + 1) if len(trips) > page * PAGE_SIZE else "0", "CurrencySymbol": DATA["CurrencySymbol"]}


def get_receipt(p):
    t = next((t for t in DATA["trips"] if t["iTripId"] == p.get("iTripId")), None)
    if t is None:
        return {"Action": "0", "message": "LBL_NO_DATA_AVAIL"}
    msg = {k: t[k] for k in ("iTripId", "vRideNo", "tTripRequestDate", "tSaddress", "tDaddress", "ePaymentType", "eDriverPaymentStatus")}
    msg["FareDetails"] = [{"vLabel": "Fare", "vValue": money(t["fFare"])},
                          {"vLabel": "Commission", "vValue": money(t["fCommission"])},
                          {"vLabel": "Payment type", "vValue": t["ePaymentType"]},
                          {"vLabel": "Your earning", "vValue": money(t["fFare"] - t["fCommission"])}]
    return {"Action": "1", "message": msg}


def settle(p):
    trips = [t for t in DATA["trips"] if t["iDriverId"] == p.get("iDriverId") and t["eDriverPaymentStatus"] == "Unsettelled"]
    if not trips:
        return {"Action": "0", "message": "LBL_NO_DATA_AVAIL"}
    for t in trips:
        t["eDriverPaymentStatus"] = "Settelled"
    return {"Action": "1", "message": "LBL_SETTLEMENT_SUCCESS"}


def cancel_reasons(p):
    reasons = [{"iCancelReasonId": r["iCancelReasonId"], "vTitle": r["vTitle"]}
               for r in DATA["cancelReasons"] if r["eUserType"] == p.get("eUserType")]
    return {"Action": "1", "message": reasons} if reasons else {"Action": "0", "message": "LBL_NO_DATA_AVAIL"}


def cancel_trip(p):
    t = next((t for t in DATA["queuedTrips"] if t["iTripId"] == p.get("iTripId")
              and t["iDriverId"] == p.get("iDriverId") and t["eStatus"] == "Queued"), None)
    if t is None:
        return {"Action": "0", "message": "LBL_TRY_AGAIN_TXT", "message1": "LBL_TRY_AGAIN_TXT"}
    t["eStatus"] = "Cancelled"
    for k in ("Reason", "Comment", "iCancelReasonId", "vLatitude", "vLongitude"):
        t[k] = p.get(k, "")
    return {"Action": "1", "message1": "LBL_SUCCESS_TRIP_CANCELED"}


TYPES = {"getAmountTakeFromDriver": get_amount, "getDriverPaymentReceipt": get_receipt,
         "driverFinalSettlement": settle, "GetCancelReasons": cancel_reasons, "cancelTrip": cancel_trip}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, ctype):
        data = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path.split("?")[0] == "/linkedin":
            self.reply(200, LINKEDIN_PAGE, "text/html")
        else:
            self.reply(404, "Not found", "text/plain")

    def do_POST(self):
        if self.path.split("?")[0] != "/webservice":
            return self.reply(404, "Not found", "text/plain")
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        p = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        handler = TYPES.get(p.get("type"))
        result = handler(p) if handler else {"Action": "0", "message": "LBL_TRY_AGAIN_TXT"}
        self.reply(200, json.dumps(result), "application/json")

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    DATA = load(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, "data.json"))
    server = ThreadingHTTPServer(("127.0.0.1", port()), Handler)
    print("Stub server on 127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
