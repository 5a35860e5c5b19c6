#!/usr/bin/env python3
# A small working stand-in for the app's backend, written from the client's callers
# (src/main/java/com/jalralin/mannschaftskasse/abstracts/tasks/** and tasks/createadmin/AddUserTask),
# keeping all data in memory. It starts empty and forgets everything when it stops.
#
# Wire rules taken from the client:
# - Paths are /<Controller>/<action>, parameters in a POST form body (a query string is merged in too).
#   Passwords count only from the body: the URL is what proxies and logs record. Arrays are repeated
#   keys with a literal "[]" suffix (user[], groupId[], teamId[]).
# - Success is HTTP 200 with a JSON object. An error is HTTP 200 whose whole body is a bare ECakeError
#   integer (no newline), see enums/ECakeError.java and AGetUrlContentTask.onPostExecute.
# - Dates are "yyyy-MM-dd HH:mm:ss", wall clock at a fixed UTC+2 (the client's "GMT+2").
# - Passwords arrive as the SHA1 hex text made on the device; they are stored and compared verbatim.
# - Logos: the file part of a multipart/form-data body (its text parts are the parameters) on
#   Teams/addTeamWithLogo and Teams/editTeamWithLogo, served at
#   GET /Serverdienste/TeamCash/logos/tclogo_<teamId>.png.
#
# Usage: python3 stubs/server/server.py [--host 127.0.0.1] [--port 8080]   (port 0 = a free port)
# Prints "PORT <n>" on stdout once listening; logs go to stderr.

import argparse
import email
import email.policy
import hashlib
import json
import math
import random
import re
import string
import sys
import threading
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

# ECakeError codes (enums/ECakeError.java)
WRONG_PASSWORD, INVALID_USER, MISSING_PARAMETER, NO_PERMISSION, DUPLICATE_ENTRY, DUPLICATE_EMAIL = -2, -1, 0, 1, 2, 3
# ERanks ordinals (enums/ERanks.java)
UNRANKED, ADMIN, MEMBER, TREASURER = range(4)
# EMembershipState ordinals (enums/EMembershipState.java)
ST_MEMBER, ST_INVITED, ST_DECLINED, ST_DELETED = range(4)

DATE_FMT = "%Y-%m-%d %H:%M:%S"
TZ = timezone(timedelta(hours=2))
PAGE_SIZE = 20
LOGO_PATH = re.compile(r"^/Serverdienste/TeamCash/logos/tclogo_(\d+)\.png$")
USER_ENTRY = re.compile(r"^(-?\d+)-(.*)$")  # defrayal user[] value "<userId>-<paid date or empty>"
COLOR = re.compile(r"^[0-9A-Fa-f]{6}([0-9A-Fa-f]{2})?$")


def log(*args):
    print(*args, file=sys.stderr, flush=True)


class Fail(Exception):
    """Answer with a bare ECakeError code."""

    def __init__(self, code):
        super().__init__(code)
        self.code = code


# ---------------------------------------------------------------- state

class Store:
    def __init__(self):
        self.lock = threading.Lock()
        self.next_ids = {}
        self.users = {}          # id -> {id, name, email, phone, pw, deleted}
        self.teams = {}          # id -> {id, name, season, league, color1, color2, background_id}
        self.members = {}        # (team_id, user_id) -> {rank, state}
        self.groups = {}         # id -> {id, team_id, name, members: [user ids]}
        self.defrayals = {}      # id -> {id, team_id, name, amount, date_created, date_due,
                                 #        members: {user_id: {paid: datetime|None, booking: cash id|None}}}
        self.news = {}           # id -> {id, team_id, user_id, title, text, date_created}
        self.cash = {}           # Teamdefrayals: id -> {id, team_id, user_id, title, description, amount, date}
        self.logos = {}          # team_id -> PNG bytes

    def new_id(self, kind):
        n = self.next_ids.get(kind, 0) + 1
        self.next_ids[kind] = n
        return n


S = Store()


# ---------------------------------------------------------------- helpers

def now():
    return datetime.now(TZ).replace(tzinfo=None, microsecond=0)


def fmt(dt):
    return dt.strftime(DATE_FMT) if dt else None


def parse_date(s):
    try:
        return datetime.strptime(s.strip()[:19], DATE_FMT)
    except ValueError:
        raise Fail(MISSING_PARAMETER)


def req(q, key):
    vals = q.get(key)
    if vals is None:
        raise Fail(MISSING_PARAMETER)
    return vals[0]


def opt(q, key, default=None):
    vals = q.get(key)
    return vals[0] if vals else default


def req_text(q, key):
    v = req(q, key).strip()
    if not v:
        raise Fail(MISSING_PARAMETER)
    return v


def req_int(q, key):
    try:
        return int(req(q, key).strip())
    except ValueError:
        raise Fail(MISSING_PARAMETER)


def req_float(q, key):
    try:
        v = float(req(q, key).strip())  # Java Double.toString, e.g. "5.0", "1.0E7"
    except ValueError:
        raise Fail(MISSING_PARAMETER)
    if not math.isfinite(v):
        raise Fail(MISSING_PARAMETER)
    return v


def int_list(q, key):
    try:
        return [int(v) for v in q.get(key, []) if v.strip()]
    except ValueError:
        raise Fail(MISSING_PARAMETER)


def norm_mail(m):
    return m.strip().lower()


def user_by_mail(mail):
    mail = norm_mail(mail)
    for u in S.users.values():
        if not u["deleted"] and norm_mail(u["email"]) == mail:
            return u
    return None


def check_user(q, id_key="userId", pw_key="password"):
    uid = req_int(q, id_key)
    pw = req(q, pw_key)
    u = S.users.get(uid)
    if u is None or u["deleted"]:
        raise Fail(INVALID_USER)
    if not u["pw"] or u["pw"] != pw:
        raise Fail(WRONG_PASSWORD)
    return u


def check_team(q, ranks=None, id_key="userId", pw_key="password"):
    """Caller must be an active member of teamId, optionally with one of the given ranks."""
    u = check_user(q, id_key, pw_key)
    tid = req_int(q, "teamId")
    m = S.members.get((tid, u["id"]))
    if tid not in S.teams or m is None or m["state"] != ST_MEMBER:
        raise Fail(NO_PERMISSION)
    if ranks and m["rank"] not in ranks:
        raise Fail(NO_PERMISSION)
    return u, S.teams[tid]


def team_groups(tid, ids):
    """Group ids from groupId[]; every one must belong to the team."""
    for gid in ids:
        if gid not in S.groups or S.groups[gid]["team_id"] != tid:
            raise Fail(NO_PERMISSION)
    return list(dict.fromkeys(ids))


def set_user_groups(tid, uid, gids):
    for g in S.groups.values():
        if g["team_id"] == tid:
            if g["id"] in gids and uid not in g["members"]:
                g["members"].append(uid)
            elif g["id"] not in gids and uid in g["members"]:
                g["members"].remove(uid)


def owned(table, q, key, tid):
    obj = table.get(req_int(q, key))
    if obj is None or obj["team_id"] != tid:
        raise Fail(NO_PERMISSION)
    return obj


def page(rows, q):
    try:
        offset = max(0, int(opt(q, "offset", "0") or 0))
    except ValueError:
        raise Fail(MISSING_PARAMETER)
    return rows[offset:offset + PAGE_SIZE], offset + PAGE_SIZE < len(rows)


# ---------------------------------------------------------------- JSON rows

def user_json(u):
    return {"id": u["id"], "name": u["name"], "email": u["email"], "phone": u["phone"]}


def user_row(u, m):
    return {"User": user_json(u), "Userrank": {"id": m["rank"]}, "TeamMembership": {"state": m["state"]}}


def team_row(t, m):
    return {"id": t["id"], "name": t["name"], "season": t["season"], "league": t["league"],
            "color1": t["color1"], "color2": t["color2"], "background_id": t["background_id"],
            "userrank_id": m["rank"], "state": m["state"]}


def group_row(g):
    return {"Group": {"id": g["id"], "name": g["name"]}, "User": [{"id": uid} for uid in g["members"]]}


def defrayal_row(d):
    return {"Defrayal": {"id": d["id"], "name": d["name"], "date_created": fmt(d["date_created"]),
                         "date_due": fmt(d["date_due"]), "amount": d["amount"]},
            "DefrayalMembership": [{"user_id": uid, "date_completed": fmt(p["paid"])}
                                   for uid, p in d["members"].items()]}


def news_json(n):
    return {"id": n["id"], "user_id": n["user_id"], "title": n["title"], "text": n["text"],
            "date_created": fmt(n["date_created"])}


def cash_json(c):
    return {"id": c["id"], "user_id": c["user_id"], "title": c["title"], "description": c["description"],
            "amount": c["amount"], "date": fmt(c["date"])}


def team_users(tid):
    return [user_row(S.users[uid], m) for (t, uid), m in sorted(S.members.items()) if t == tid]


def team_group_rows(tid):
    return [group_row(g) for g in S.groups.values() if g["team_id"] == tid]


def team_news(tid):
    rows = [n for n in S.news.values() if n["team_id"] == tid]
    rows.sort(key=lambda n: (n["date_created"], n["id"]), reverse=True)
    return [{"News": news_json(n)} for n in rows]


def team_cash(tid):
    rows = [c for c in S.cash.values() if c["team_id"] == tid]
    rows.sort(key=lambda c: (c["date"], c["id"]), reverse=True)
    return [{"Teamdefrayal": cash_json(c)} for c in rows]


def cash_sum(tid):
    return float(round(sum(c["amount"] for c in S.cash.values() if c["team_id"] == tid), 10))


def add_cash(tid, uid, title, description, amount, date):
    c = {"id": S.new_id("cash"), "team_id": tid, "user_id": uid, "title": title,
         "description": description, "amount": amount, "date": date}
    S.cash[c["id"]] = c
    return c


# ---------------------------------------------------------------- defrayal members and the cash book

def parse_defrayal_users(q, tid):
    """user[] = "<userId>-" (unpaid) or "<userId>-<yyyy-MM-dd HH:mm:ss>" (paid). First entry per user wins."""
    out = {}
    for v in q.get("user[]", []):
        m = USER_ENTRY.match(v.strip())
        if not m:
            raise Fail(MISSING_PARAMETER)
        uid = int(m.group(1))
        if (tid, uid) not in S.members:  # any membership in this team, also removed members
            raise Fail(INVALID_USER)
        out.setdefault(uid, parse_date(m.group(2)) if m.group(2).strip() else None)
    return out


def book_payment(d, uid, date):
    """A member's payment goes into the team cash: same amount and sign as the defrayal."""
    return add_cash(d["team_id"], uid, d["name"], "Bezahlt: " + S.users[uid]["name"], d["amount"], date)


def set_defrayal_users(d, new):
    old, result = d["members"], {}
    for uid, paid in new.items():
        prev = old.get(uid, {"paid": None, "booking": None})
        entry = {"paid": paid, "booking": prev["booking"]}
        if paid and not prev["paid"]:
            entry["booking"] = book_payment(d, uid, paid)["id"]
        elif not paid and prev["booking"]:
            S.cash.pop(prev["booking"], None)  # payment taken back
            entry["booking"] = None
        result[uid] = entry
    d["members"] = result


# ---------------------------------------------------------------- endpoints: Users

def users_get_self(q, body):
    mail, pw = req(q, "email"), req(q, "password")
    if not mail.strip() or not pw:
        raise Fail(MISSING_PARAMETER)
    u = user_by_mail(mail)
    if u is None:
        raise Fail(INVALID_USER)
    if not u["pw"] or u["pw"] != pw:
        raise Fail(WRONG_PASSWORD)
    teams = [team_row(S.teams[tid], m) for (tid, uid), m in sorted(S.members.items())
             if uid == u["id"] and m["state"] in (ST_MEMBER, ST_INVITED)]
    active = {tid for (tid, uid), m in S.members.items() if uid == u["id"] and m["state"] == ST_MEMBER}
    groups = [{"id": g["id"], "name": g["name"]} for g in S.groups.values()
              if g["team_id"] in active and u["id"] in g["members"]]
    return {"User": user_json(u), "Team": teams, "Group": groups}


def users_reset_password_mail(q, body):
    mail = req_text(q, "email")
    u = user_by_mail(mail)
    if u is None:
        raise Fail(INVALID_USER)
    plain = "".join(random.SystemRandom().choice(string.ascii_letters + string.digits) for _ in range(10))
    u["pw"] = hashlib.sha1(plain.encode("utf-8")).hexdigest()
    log("MAIL to=%s subject=%s body=%s" % (
        u["email"], "Dein neues Passwort",
        json.dumps("Hallo %s, dein neues Passwort lautet: %s (sha1 %s)" % (u["name"], plain, u["pw"]),
                   ensure_ascii=False)))
    return {"success": True}


def users_add_user(q, body):
    name, mail, phone = req_text(q, "name"), req_text(q, "mail"), opt(q, "phone", "")
    pw = req(q, "password")
    team_mode = "teamId" in q  # admin adds a member (AAddUserTask); without it: self-registration
    if team_mode:
        admin, team = check_team(q, (ADMIN,), "senderid", "senderpw")
        rank = req_int(q, "teamRank")
        if rank not in (ADMIN, MEMBER, TREASURER):
            raise Fail(MISSING_PARAMETER)
        gids = team_groups(team["id"], int_list(q, "groupId[]"))
    elif not pw:
        raise Fail(MISSING_PARAMETER)
    if user_by_mail(mail):
        raise Fail(DUPLICATE_EMAIL)
    u = {"id": S.new_id("user"), "name": name, "email": mail, "phone": phone, "pw": pw, "deleted": False}
    S.users[u["id"]] = u
    if team_mode:
        S.members[(team["id"], u["id"])] = {"rank": rank, "state": ST_INVITED}
        set_user_groups(team["id"], u["id"], gids)
        log("user %d (%s) added to team %d by %d; no password yet (use Users/resetPasswordMail)"
            % (u["id"], mail, team["id"], admin["id"]))
    return {"User": user_json(u)}


def users_delete_user(q, body):
    u = check_user(q)
    int_list(q, "teamId[]")  # the client lists its teams; every membership of the account ends anyway
    u["deleted"] = True
    for (tid, uid), m in S.members.items():
        if uid == u["id"]:
            m["state"] = ST_DELETED
            set_user_groups(tid, uid, [])
    return {"success": True}


def users_edit_self(q, body):
    u = check_user(q)
    name, mail, phone = req_text(q, "name"), req_text(q, "mail"), opt(q, "phone", "")
    other = user_by_mail(mail)
    if other and other is not u:
        raise Fail(DUPLICATE_EMAIL)
    new_pw = opt(q, "targetPassword", "")
    u.update(name=name, email=mail, phone=phone)
    if new_pw:
        u["pw"] = new_pw
    return {"user_id": u["id"]}


def users_edit_user(q, body):
    _, team = check_team(q, (ADMIN,))
    target = S.users.get(req_int(q, "targetId"))
    if target is None:
        raise Fail(INVALID_USER)
    m = S.members.get((team["id"], target["id"]))
    if m is None or m["state"] == ST_DELETED:
        raise Fail(NO_PERMISSION)
    rank = req_int(q, "teamRank")
    if rank not in range(4):
        raise Fail(MISSING_PARAMETER)
    gids = team_groups(team["id"], int_list(q, "groupId[]"))
    m["rank"] = rank
    set_user_groups(team["id"], target["id"], gids)
    return {"user_id": target["id"]}


def users_get_user_name_by_email(q, body):
    check_team(q, (ADMIN,))
    u = user_by_mail(req_text(q, "email"))
    return {"id": u["id"], "name": u["name"]} if u else {}  # {} = "no such user, create one"


def users_get_users(q, body):
    _, team = check_team(q)
    return {"User": team_users(team["id"]), "Group": team_group_rows(team["id"])}


# ---------------------------------------------------------------- endpoints: Teams and memberships

def team_fields(q):
    name = req_text(q, "name")
    season, league = req(q, "season").strip(), req(q, "league").strip()
    c1, c2 = req(q, "color1").strip(), req(q, "color2").strip()
    if not COLOR.match(c1) or not COLOR.match(c2):
        raise Fail(MISSING_PARAMETER)
    return {"name": name, "season": season, "league": league, "color1": c1.upper(), "color2": c2.upper(),
            "background_id": req_int(q, "backgroundId")}


def teams_get_teams(q, body):
    u = check_user(q)  # teamId is -1 here
    return {"Team": [{"Team": team_row(S.teams[tid], m)} for (tid, uid), m in sorted(S.members.items())
                     if uid == u["id"] and m["state"] in (ST_MEMBER, ST_INVITED)]}


def teams_get_full_team_data(q, body):
    _, team = check_team(q)
    tid = team["id"]
    return {"User": team_users(tid), "Group": team_group_rows(tid),
            "Defrayal": [defrayal_row(d) for d in S.defrayals.values() if d["team_id"] == tid],
            "News": team_news(tid)[:PAGE_SIZE], "TeamdefrayalSum": cash_sum(tid),
            "Teamdefrayal": team_cash(tid)[:PAGE_SIZE]}


def teams_add_team_with_logo(q, body):
    u = check_user(q)
    t = team_fields(q)
    t["id"] = S.new_id("team")
    S.teams[t["id"]] = t
    S.members[(t["id"], u["id"])] = {"rank": ADMIN, "state": ST_MEMBER}
    if body:
        S.logos[t["id"]] = body
    log("team %d created by user %d, logo %d bytes" % (t["id"], u["id"], len(body or b"")))
    return {"team_id": t["id"]}


def teams_edit_team_with_logo(q, body):
    _, team = check_team(q, (ADMIN,))
    team.update(team_fields(q))
    if body:  # no body = keep the old logo
        S.logos[team["id"]] = body
    return {"team_id": team["id"]}


def teams_delete_team(q, body):
    _, team = check_team(q, (ADMIN,))
    tid = team["id"]
    for table in (S.groups, S.defrayals, S.news, S.cash):
        for k in [k for k, v in table.items() if v["team_id"] == tid]:
            del table[k]
    for k in [k for k in S.members if k[0] == tid]:
        del S.members[k]
    S.logos.pop(tid, None)
    del S.teams[tid]
    return {"success": True}


def teams_remove_user(q, body):
    u, team = check_team(q, (ADMIN,))
    target = req_int(q, "targetId")
    if target == u["id"]:
        raise Fail(NO_PERMISSION)
    m = S.members.get((team["id"], target))
    if m is None or m["state"] == ST_DELETED:
        raise Fail(INVALID_USER)
    m["state"] = ST_DELETED
    set_user_groups(team["id"], target, [])
    return {"deleted": True}


def memberships_invite(q, body):
    _, team = check_team(q, (ADMIN,))
    target = S.users.get(req_int(q, "targetId"))
    if target is None or target["deleted"]:
        raise Fail(INVALID_USER)
    rank = req_int(q, "rank")
    if rank not in range(4):
        raise Fail(MISSING_PARAMETER)
    gids = team_groups(team["id"], int_list(q, "groupId[]"))
    m = S.members.get((team["id"], target["id"]))
    if m is not None and m["state"] in (ST_MEMBER, ST_INVITED):
        raise Fail(DUPLICATE_ENTRY)
    S.members[(team["id"], target["id"])] = {"rank": rank, "state": ST_INVITED}
    set_user_groups(team["id"], target["id"], gids)
    return {"success": True}


def memberships_handle_invite(q, body):
    u = check_user(q)
    tid, accept = req_int(q, "teamId"), req(q, "accept").strip()
    if accept not in ("0", "1"):
        raise Fail(MISSING_PARAMETER)
    m = S.members.get((tid, u["id"]))
    if m is None or m["state"] != ST_INVITED:
        raise Fail(NO_PERMISSION)
    m["state"] = ST_MEMBER if accept == "1" else ST_DECLINED
    return {"success": True}


# ---------------------------------------------------------------- endpoints: Groups

def group_input(q, tid, group_id=None):
    name = req_text(q, "name")
    for g in S.groups.values():
        if g["team_id"] == tid and g["id"] != group_id and g["name"].lower() == name.lower():
            raise Fail(DUPLICATE_ENTRY)
    uids = list(dict.fromkeys(int_list(q, "user[]")))
    for uid in uids:
        if (tid, uid) not in S.members:
            raise Fail(INVALID_USER)
    return name, uids


def groups_get_groups(q, body):
    _, team = check_team(q)
    return {"Group": team_group_rows(team["id"])}


def groups_add_group(q, body):
    _, team = check_team(q, (ADMIN,))
    name, uids = group_input(q, team["id"])
    g = {"id": S.new_id("group"), "team_id": team["id"], "name": name, "members": uids}
    S.groups[g["id"]] = g
    return {"id": g["id"]}


def groups_edit_group(q, body):
    _, team = check_team(q, (ADMIN,))
    g = owned(S.groups, q, "groupId", team["id"])
    g["name"], g["members"] = group_input(q, team["id"], g["id"])
    return {"group_id": g["id"]}


def groups_delete_group(q, body):
    _, team = check_team(q, (ADMIN,))
    del S.groups[owned(S.groups, q, "groupId", team["id"])["id"]]
    return {"deleted": True}


# ---------------------------------------------------------------- endpoints: News

def news_get_news(q, body):
    _, team = check_team(q)
    rows, more = page(team_news(team["id"]), q)
    return {"HasMore": more, "News": rows}


def news_add_news(q, body):
    u, team = check_team(q, (ADMIN,))
    n = {"id": S.new_id("news"), "team_id": team["id"], "user_id": u["id"], "title": req_text(q, "title"),
         "text": req_text(q, "text"), "date_created": now()}
    S.news[n["id"]] = n
    return {"id": n["id"]}


def news_delete_news(q, body):
    _, team = check_team(q, (ADMIN,))
    del S.news[owned(S.news, q, "newsId", team["id"])["id"]]
    return {"success": True}


# ---------------------------------------------------------------- endpoints: Teamdefrayals (team cash)

def cash_get(q, body):
    _, team = check_team(q)
    rows, more = page(team_cash(team["id"]), q)
    return {"TeamdefrayalSum": cash_sum(team["id"]), "HasMore": more, "Teamdefrayal": rows}


def cash_add(q, body):
    u, team = check_team(q, (ADMIN, TREASURER))
    title, amount = req_text(q, "title"), req_float(q, "amount")
    date = parse_date(q["date"][0]) if opt(q, "date", "").strip() else now()
    c = add_cash(team["id"], u["id"], title, opt(q, "description", "").strip(), amount, date)
    return {"id": c["id"]}


def cash_delete(q, body):
    _, team = check_team(q, (ADMIN,))
    c = owned(S.cash, q, "teamdefrayalId", team["id"])
    del S.cash[c["id"]]
    for d in S.defrayals.values():  # forget the link from a payment to this entry
        for p in d["members"].values():
            if p["booking"] == c["id"]:
                p["booking"] = None
    return {"success": True}


# ---------------------------------------------------------------- endpoints: Defrayals

def defrayals_get(q, body):
    _, team = check_team(q)
    return {"Defrayal": [defrayal_row(d) for d in S.defrayals.values() if d["team_id"] == team["id"]]}


def defrayals_add(q, body):
    _, team = check_team(q, (ADMIN, TREASURER))
    created, due = parse_date(req(q, "date_created")), parse_date(req(q, "date_due"))
    name, amount = req_text(q, "name"), req_float(q, "amount")
    users = parse_defrayal_users(q, team["id"])
    d = {"id": S.new_id("defrayal"), "team_id": team["id"], "name": name, "amount": amount,
         "date_created": created, "date_due": due, "members": {}}
    S.defrayals[d["id"]] = d
    set_defrayal_users(d, users)
    return {"id": d["id"]}


def defrayals_edit(q, body):
    _, team = check_team(q, (ADMIN,))
    d = owned(S.defrayals, q, "defrayalId", team["id"])
    due, name, amount = parse_date(req(q, "date_due")), req_text(q, "name"), req_float(q, "amount")
    users = parse_defrayal_users(q, team["id"])
    d.update(date_due=due, name=name, amount=amount)
    set_defrayal_users(d, users)
    return {"id": d["id"]}


def defrayals_edit_users(q, body):
    _, team = check_team(q, (ADMIN, TREASURER))
    d = owned(S.defrayals, q, "defrayalId", team["id"])
    set_defrayal_users(d, parse_defrayal_users(q, team["id"]))
    return {"id": d["id"]}


def defrayals_delete(q, body):
    _, team = check_team(q, (ADMIN,))
    del S.defrayals[owned(S.defrayals, q, "defrayalId", team["id"])["id"]]  # booked payments stay in the cash
    return {"deleted": True}


def defrayals_mark_user_paid(q, body):
    _, team = check_team(q, (ADMIN, TREASURER))
    d = owned(S.defrayals, q, "defrayalId", team["id"])
    uid = req_int(q, "targetUserId")
    p = d["members"].get(uid)
    if p is None:
        raise Fail(INVALID_USER)
    if p["paid"]:
        raise Fail(DUPLICATE_ENTRY)
    # the details dialog shows a member as paid only if the date is after date_created
    p["paid"] = max(now(), d["date_created"] + timedelta(seconds=1))
    c = book_payment(d, uid, p["paid"])
    p["booking"] = c["id"]
    return {"success": True, "date": fmt(p["paid"]), "teamdefrayal": cash_json(c)}


def defrayals_remove_user(q, body):
    _, team = check_team(q, (ADMIN,))
    d = owned(S.defrayals, q, "defrayalId", team["id"])
    if d["members"].pop(req_int(q, "targetUserId"), None) is None:  # a booked payment stays in the cash
        raise Fail(INVALID_USER)
    return {"success": True}


ROUTES = {
    "Users/getSelf": users_get_self,
    "Users/resetPasswordMail": users_reset_password_mail,
    "Users/addUser": users_add_user,
    "Users/deleteUser": users_delete_user,
    "Users/editSelf": users_edit_self,
    "Users/editUser": users_edit_user,
    "Users/getUserNameByEmail": users_get_user_name_by_email,
    "Users/getUsers": users_get_users,
    "Teams/getTeams": teams_get_teams,
    "Teams/getFullTeamData": teams_get_full_team_data,
    "Teams/addTeamWithLogo": teams_add_team_with_logo,
    "Teams/editTeamWithLogo": teams_edit_team_with_logo,
    "Teams/deleteTeam": teams_delete_team,
    "Teams/removeUser": teams_remove_user,
    "TeamMemberships/invite": memberships_invite,
    "TeamMemberships/handleInvite": memberships_handle_invite,
    "Groups/getGroups": groups_get_groups,
    "Groups/addGroup": groups_add_group,
    "Groups/editGroup": groups_edit_group,
    "Groups/deleteGroup": groups_delete_group,
    "News/getNews": news_get_news,
    "News/addNews": news_add_news,
    "News/deleteNews": news_delete_news,
    "Teamdefrayals/getTeamdefrayals": cash_get,
    "Teamdefrayals/addTeamdefrayal": cash_add,
    "Teamdefrayals/deleteTeamdefrayal": cash_delete,
    "Defrayals/getDefrayals": defrayals_get,
    "Defrayals/addDefrayal": defrayals_add,
    "Defrayals/editDefrayal": defrayals_edit,
    "Defrayals/editDefrayalUsers": defrayals_edit_users,
    "Defrayals/deleteDefrayal": defrayals_delete,
    "Defrayals/markUserPaid": defrayals_mark_user_paid,
    "Defrayals/removeUserFromDefrayal": defrayals_remove_user,
}


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    server_version = "TeamCashStub/1"

    def log_message(self, fmt_, *args):
        log("%s %s" % (self.address_string(), fmt_ % args))

    def send(self, status, data, ctype="application/json; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        self.handle_request(b"")

    def do_HEAD(self):
        self.handle_request(b"")

    def do_POST(self):
        self.handle_request(self.read_body())

    def handle_request(self, body):
        url = urlsplit(self.path)
        logo = LOGO_PATH.match(url.path)
        if logo:
            with S.lock:
                data = S.logos.get(int(logo.group(1)))
            return self.send(200, data, "image/png") if data else self.send(404, b"no logo", "text/plain")
        q = parse_qs(url.query, keep_blank_values=True)
        for k in ("password", "senderpw", "targetPassword"):
            q.pop(k, None)
        ctype = self.headers.get("Content-Type", "").split(";")[0].strip().lower()
        if ctype == "application/x-www-form-urlencoded" and body:
            for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items():
                q.setdefault(k, []).extend(v)
            body = b""
        elif ctype == "multipart/form-data" and body:
            head = ("Content-Type: %s\r\n\r\n" % self.headers["Content-Type"]).encode("ascii")
            parts, body = email.message_from_bytes(head + body, policy=email.policy.HTTP).iter_parts(), b""
            for part in parts:
                if part.get_filename():
                    body = part.get_payload(decode=True)
                else:
                    q.setdefault(part.get_param("name", header="content-disposition"), []).append(
                        part.get_payload(decode=True).decode(part.get_content_charset() or "utf-8"))
        route = "/".join(url.path.strip("/").split("/")[-2:])  # tolerate a path prefix in the base URL
        fn = ROUTES.get(route)
        if fn is None:
            return self.send(404, b"unknown endpoint", "text/plain")
        try:
            with S.lock:
                reply = json.dumps(fn(q, body), ensure_ascii=False).encode("utf-8")
        except Fail as f:
            log("  -> error %d" % f.code)
            reply = str(f.code).encode("ascii")
        self.send(200, reply)


def main():
    ap = argparse.ArgumentParser(description="In-memory stand-in for the team cash-box backend")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=8080)
    args = ap.parse_args()
    httpd = ThreadingHTTPServer((args.host, args.port), Handler)
    httpd.daemon_threads = True
    print("PORT %d" % httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
