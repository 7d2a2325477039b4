#!/usr/bin/env python3
"""Stand-in for the app's REST backend (the /mobile/api/ JSON service, its /Content/ images and web pages).

Usage: python3 stubs/backend.py PORT   (binds 127.0.0.1; Python 3 standard library only)

Its answers follow what the app's callers send and read. State lives in memory, seeded from stubs/data.json; seed images are the PNG files
under stubs/Content/images/, uploads are kept in memory and served at the new path each answer returns.
The SMS gateway is stood in for by a line `SMS <phone> <code>` on standard output.

Seed logins (UserName / clear password; the server stores the MD5 hex):
  13800000001 / 123456  王经理, owns company 3f2a9c10-5b7e-4d21-9a0c-1e6f4b8d2c01 (绍兴华纺织造有限公司)
  13800000002 / 123456  李小姐, no company (has favourites, praises, messages, gossip in every status)
  13800000003 / 123456  陈老板, owns company 8b41d7e2-0a6c-4f39-b5e8-7d2c9f1a3e02
  13800000004 / 123456  周总,   owns company c7e05a39-4e1b-4c82-8d7f-5a0b3e6c9d03
  guest100001 / 654321  a guest
"""
import base64
import json
import os
import random
import re
import sys
import threading
import time
import traceback
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

HERE = os.path.dirname(os.path.realpath(__file__))
CODE_TTL = 600  # seconds a verification code stays valid
DEFAULT_AVATAR = '/Content/images/avatar.png'
DEFAULT_NEWS_PICTURE = '/Content/images/news0.png'
MAX_COMPANY_POSTERS = 3

LOCK = threading.Lock()
UPLOADS = {}  # path -> bytes of every image uploaded since start
S = {}        # the state, see load()


class Fail(Exception):
    def __init__(self, msg, code='1'):
        Exception.__init__(self, msg)
        self.code, self.msg = code, msg


def fail(msg, code='1'):
    raise Fail(msg, code)


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def new_id():
    return str(uuid.uuid4())


def load():
    with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
        d = json.load(f)
    S['version'] = d['Version']
    S['users'] = {u['UserID']: u for u in d['Users']}
    S['companies'] = {c['CompanyID']: c for c in d['Companies']}
    S['products'] = {p['ProductID']: p for p in d['Products']}
    S['posters'] = {p['PosterID']: p for p in d['Posters']}
    S['news'] = {n['NewsID']: n for n in d['News']}
    S['comments'] = {c['NewsCommentID']: c for c in d['Comments']}
    S['messages'] = {m['MessageID']: m for m in d['Messages']}
    S['gossip'] = {g['GossipId']: g for g in d['Gossip']}
    S['praises'] = {tuple(p): True for p in d['Praises']}  # (UserID, ProductID), insertion order = time
    S['favproducts'] = {tuple(p): True for p in d['FavoriteProducts']}
    S['favcompanies'] = {tuple(p): True for p in d['FavoriteCompanies']}
    S['feedback'] = []
    S['codes'] = {}  # phone -> {Code, Type, Time, Verified}


# ---------------------------------------------------------------------------------------------------------------
# Helpers

def newest_first(items, key):
    """Newest first; items of the same second keep the later-inserted first."""
    return sorted(reversed(list(items)), key=lambda x: x[key], reverse=True)


def truthy(v):
    return v is True or v == 1 or (isinstance(v, str) and v.strip().lower() in ('1', 'true'))


def text(v):
    return '' if v is None else str(v).strip()


def decode_image(b64):
    """Returns a new served path for a base64 PNG/JPEG, None for "no image"; fails on anything else."""
    if b64 is None or text(b64) == '':
        return None
    s = re.sub(r'\s+', '', str(b64))
    if s.startswith('data:') and ',' in s:
        s = s.split(',', 1)[1]
    s = s.replace('-', '+').replace('_', '/')
    try:
        data = base64.b64decode(s + '=' * (-len(s) % 4))
    except ValueError:
        fail('图片格式错误')
    if data[:8] == b'\x89PNG\r\n\x1a\n':
        ext = 'png'
    elif data[:2] == b'\xff\xd8':
        ext = 'jpg'
    else:
        fail('图片格式错误')
    path = '/Content/upload/%s.%s' % (new_id(), ext)
    UPLOADS[path] = data
    return path


def find_user(uid):
    return S['users'].get(uid) if uid else None


def need_user(uid):
    u = find_user(uid)
    if not u:
        fail('用户不存在或登录已失效，请重新登录', '99')
    return u


def need_registered(u):
    if truthy(u['IsGuest']):
        fail('游客不能进行此操作，请先注册')


def need_company(cid):
    c = S['companies'].get(cid or '')
    if not c:
        fail('企业不存在')
    return c


def need_owner(r, cid):
    """The header user must own company cid (all company-admin calls)."""
    u = need_user(r.huid)
    c = need_company(cid)
    if c['OwnerID'] != u['UserID']:
        fail('无权管理该企业')
    return c


def need_product(pid):
    p = S['products'].get(pid or '')
    if not p:
        fail('产品不存在')
    return p


def need_product_owner(r, pid):
    p = need_product(pid)
    need_owner(r, p['CompanyID'])
    return p


def name_taken(name, except_cid=None):
    return any(c['Name'] == name and c['CompanyID'] != except_cid for c in S['companies'].values())


def posters_of(kind, owner):
    return [{'PosterID': p['PosterID'], 'PosterAddress': p['PosterAddress']}
            for p in S['posters'].values() if p['Kind'] == kind and p['OwnerID'] == owner]


def praise_count(pid):
    return sum(1 for (_, p) in S['praises'] if p == pid)


def series_match(p, sid):
    return sid in (None, 'All') or p['SeriesID'] == sid


def user_obj(u):
    keys = ('UserID', 'UserName', 'Nickname', 'Age', 'Gender', 'Area', 'Email', 'Industry', 'HeaderURL', 'CompanyID')
    d = {k: u.get(k, '') for k in keys}
    d['Age'], d['Gender'] = int(u.get('Age') or 0), int(u.get('Gender') or 0)
    d['IsGuest'] = 1 if truthy(u.get('IsGuest')) else 0
    d['IsRecommend'] = bool(u.get('IsRecommend'))
    d['HeaderURL'] = u.get('HeaderURL') or DEFAULT_AVATAR
    d['IsCompanyUser'] = bool(u.get('CompanyID'))
    return d


def company_obj(c, uid):
    keys = ('CompanyID', 'Name', 'Logo', 'Address', 'Telephone', 'Email', 'Industry', 'Introduction', 'Template')
    d = {k: c.get(k, '') for k in keys}
    d['IsFavorites'] = '1' if (uid, c['CompanyID']) in S['favcompanies'] else '0'
    return d


def product_row(p, uid):
    posters = posters_of('product', p['ProductID'])
    d = {k: p.get(k, '') for k in ('ProductID', 'Name', 'Logo', 'Specification', 'Width', 'Weight', 'Density',
                                   'SeriesID', 'CompanyID')}
    d['Picture'] = posters[0]['PosterAddress'] if posters else p['Logo']
    d['CompanyName'] = S['companies'].get(p['CompanyID'], {}).get('Name', '')
    d['Praise'] = praise_count(p['ProductID'])
    d['IsPraise'] = (uid, p['ProductID']) in S['praises']
    return d


def product_detail(p, uid):
    c = S['companies'].get(p['CompanyID'], {})
    d = {k: p.get(k, '') for k in ('ProductID', 'Name', 'Logo', 'Specification', 'Width', 'Weight', 'Density',
                                   'Description', 'CompanyID', 'CompanyPrice')}
    d.update({'Praise': praise_count(p['ProductID']), 'IsPraise': (uid, p['ProductID']) in S['praises'],
              'CompanyAddress': c.get('Address', ''), 'CompanyName': c.get('Name', ''),
              'CompanyPhone': c.get('Telephone', ''), 'IsFavorites': (uid, p['ProductID']) in S['favproducts'],
              'Series': p.get('SeriesID', ''), 'Posters': posters_of('product', p['ProductID'])})
    return d


def comment_obj(c):
    u = S['users'].get(c['UserID'], {})
    return {'NewsCommentID': c['NewsCommentID'], 'Content': c['Content'], 'PublishTime': c['PublishTime'],
            'PublisherName': u.get('Nickname', ''), 'PublisherLogo': u.get('HeaderURL') or DEFAULT_AVATAR}


def news_obj(n):
    comments = [c for c in S['comments'].values() if c['NewsID'] == n['NewsID']]
    d = {k: n[k] for k in ('NewsID', 'Title', 'Picture', 'Content', 'CompanyID', 'PublishDate')}
    d['CompanyName'] = S['companies'].get(n['CompanyID'], {}).get('Name', '')
    d['NewsComments'] = [comment_obj(c) for c in newest_first(comments, 'PublishTime')]
    return d


def message_obj(m):
    p = S['products'].get(m['ProductID'], {})
    u = S['users'].get(m['Publisher'], {})
    return {'MessageID': m['MessageID'], 'ProductID': m['ProductID'], 'ProductName': p.get('Name', ''),
            'ProductLogo': p.get('Logo', ''), 'Specification': p.get('Specification', ''),
            'Publisher': m['Publisher'], 'PublisherName': u.get('Nickname', ''),
            'PublisherLogo': u.get('HeaderURL') or DEFAULT_AVATAR, 'PublishTime': m['PublishTime'],
            'Content': m['Content'], 'IsRead': bool(m['IsRead'])}


def gossip_obj(g, with_status):
    d = {k: g[k] for k in ('GossipId', 'PublisherID', 'Title', 'Content', 'PublishDate')}
    d['Publisher'] = S['users'].get(g['PublisherID'], {}).get('Nickname', '')
    d['Pictures'] = [{'address': a} for a in g['Pictures']]
    if with_status:
        d['Status'] = g['Status']
    return d


def version_tuple(v):
    return [int(x) for x in re.findall(r'\d+', v or '')]


# ---------------------------------------------------------------------------------------------------------------
# Request view and routing

class Req(object):
    def __init__(self, query, body, headers, host):
        self.query, self.body, self.host = query, body, host
        self.huid = text(headers.get('UserID'))

    def arg(self, key):
        """Query value (key case-insensitive); "" and "null" are absent (None)."""
        v = self.query.get(key.lower())
        return None if v is None or v == '' or v == 'null' else v

    def b(self, key):
        return text(self.body.get(key))

    def uid(self, *keys):
        """Effective user: the first non-empty given query/body key, else the UserID header."""
        for k in keys:
            v = self.arg(k) or text(self.body.get(k))
            if v and v != 'null':
                return v
        return self.huid

    def page(self, items):
        try:
            idx = max(0, int(self.arg('pageIndex') or 0))
        except ValueError:
            idx = 0
        try:
            size = int(self.arg('pageSize') or 20)
            size = size if size > 0 else 20
        except ValueError:
            size = 20
        return list(items)[idx * size:(idx + 1) * size]


ROUTES = {}


def api(method, path):
    def deco(f):
        ROUTES[(method, path.lower())] = f
        return f
    return deco


def parse_query(qs):
    out = {}
    for part in qs.split('&'):
        if part:
            k, _, v = part.partition('=')
            out[unquote(k, 'utf-8', 'replace').lower()] = unquote(v, 'utf-8', 'replace')
    return out


# ---------------------------------------------------------------------------------------------------------------
# Users and authentication

@api('POST', 'user/register')
def user_register(r):
    guest = truthy(r.body.get('IsGuest'))
    password = r.b('Password')
    if guest:
        name = 'guest%06d' % random.randrange(10 ** 6)
        while any(u['UserName'] == name for u in S['users'].values()):
            name = 'guest%06d' % random.randrange(10 ** 6)
    else:
        name = r.b('UserName')
        if not name or not password:
            fail('请填写手机号和密码')
        if any(u['UserName'] == name for u in S['users'].values()):
            fail('该手机号已注册')
        S['codes'].pop(name, None)
    u = {'UserID': new_id(), 'UserName': name, 'Password': password, 'Nickname': r.b('NickName') or name,
         'Age': 0, 'Gender': 0, 'Area': '', 'Email': '', 'Industry': '', 'IsGuest': 1 if guest else 0,
         'IsRecommend': True, 'HeaderURL': DEFAULT_AVATAR, 'CompanyID': '', 'DeviceID': r.b('DeviceID')}
    S['users'][u['UserID']] = u
    return user_obj(u)


@api('POST', 'user/login')
def user_login(r):
    name, password = r.b('UserName'), r.b('Password')
    for u in S['users'].values():
        if name and u['UserName'] == name and password and u['Password'].lower() == password.lower():
            return user_obj(u)
    fail('用户名或密码错误')


@api('POST', 'user/header')
def user_header(r):
    u = need_user(r.uid('userId'))
    path = decode_image(r.body.get('header'))
    if not path:
        fail('请选择头像')
    u['HeaderURL'] = path
    return {'HeaderURL': path}


@api('GET', 'user/information')
def user_information(r):
    name = r.arg('UserName')
    for u in S['users'].values():
        if name and u['UserName'] == name:
            return user_obj(u)
    fail('用户不存在')


@api('PUT', 'user/information')
def user_information_put(r):
    u = need_user(r.uid('UserID'))
    age = r.b('Age')
    if not re.match(r'^\d{1,3}$', age):
        fail('年龄格式不正确')
    nick = r.b('NickName')
    if not nick:
        fail('请填写昵称')
    gender = r.b('Gender')
    u.update({'Nickname': nick, 'Age': int(age), 'Gender': int(gender) if gender in ('0', '1', '2') else 0,
              'Email': r.b('Email'), 'Area': r.b('Area'), 'Industry': r.b('Industry'),
              'IsRecommend': truthy(r.body.get('IsRecommend'))})
    return ''


def check_code(phone, code):
    c = S['codes'].get(phone)
    if not c or not code or c['Code'] != code or time.time() - c['Time'] > CODE_TTL:
        fail('验证码错误')
    return c


@api('POST', 'user/findpassword')
def findpassword(r):
    phone = r.b('UserName')
    u = next((x for x in S['users'].values() if phone and x['UserName'] == phone), None)
    if not u:
        fail('该手机号未注册')
    check_code(phone, r.b('VerificationCode'))
    if not r.b('Password'):
        fail('请填写新密码')
    u['Password'] = r.b('Password')
    del S['codes'][phone]
    return ''


@api('PUT', 'user/findpassword')
def changepassword(r):
    u = need_user(r.uid('UserID'))
    if u['Password'].lower() != r.b('OldPassword').lower():
        fail('原密码错误')
    if not r.b('NewPassword'):
        fail('请填写新密码')
    u['Password'] = r.b('NewPassword')
    return ''


@api('GET', 'VerificationCode')
def code_send(r):
    phone, kind = r.arg('target') or '', r.arg('Type') or ''
    if not re.match(r'^\d{11}$', phone):
        fail('手机号格式不正确')
    known = any(u['UserName'] == phone for u in S['users'].values())
    if kind == '1' and known:
        fail('该手机号已注册')
    if kind == '2' and not known:
        fail('该手机号未注册')
    code = str(random.randint(1000, 999999))
    S['codes'][phone] = {'Code': code, 'Type': kind, 'Time': time.time(), 'Verified': False}
    print('SMS %s %s' % (phone, code), flush=True)
    return ''


@api('POST', 'VerificationCode')
def code_check(r):
    check_code(r.b('target'), r.b('code'))['Verified'] = True
    return ''


# ---------------------------------------------------------------------------------------------------------------
# Application

@api('GET', 'version')
def version(r):
    v = S['version']
    latest = version_tuple(r.arg('AppVersion')) >= version_tuple(v['Latest'])
    url = v.get('AppURL', '')
    if url.startswith('/'):
        url = 'http://%s%s' % (r.host, url)
    return {'IsLastVersion': 1 if latest else 0, 'Upgrad': False, 'AppVersion': v['Latest'], 'AppURL': url}


@api('POST', 'suggest')
def suggest(r):
    u = need_user(r.uid('UserID'))
    if not r.b('Content'):
        fail('请填写反馈内容')
    S['feedback'].append({'UserID': u['UserID'], 'UserName': r.b('UserName'), 'Content': r.b('Content'),
                          'Time': now()})
    return ''


# ---------------------------------------------------------------------------------------------------------------
# Companies

@api('GET', 'company/recommend')
def company_recommend(r):
    uid, key = r.uid('UserID'), (r.arg('keyName') or '').lower()
    items = [c for c in newest_first(S['companies'].values(), 'Created')
             if not key or key in (c['Name'] + ' ' + c['Industry'] + ' ' + c['Address']).lower()]
    return [company_obj(c, uid) for c in r.page(items)]


@api('POST', 'company/name')
def company_name(r):
    name = r.b('CompanyName')
    if not name:
        fail('请填写企业名称')
    if name_taken(name):
        fail('企业名称已存在')
    return ''


@api('GET', 'company/information')
def company_information(r):
    return company_obj(need_company(r.arg('CompanyID')), r.uid('UserID'))


@api('POST', 'company/information')
def company_register(r):
    u = need_user(r.huid)
    need_registered(u)
    if u.get('CompanyID'):
        fail('您已注册企业')
    name = r.b('Name')
    if not name or not r.b('Logo'):
        fail('请填写企业名称并选择企业Logo')
    if name_taken(name):
        fail('企业名称已存在')
    c = {'CompanyID': new_id(), 'OwnerID': u['UserID'], 'Name': name, 'Logo': decode_image(r.body.get('Logo')),
         'Created': now()}
    for k in ('Industry', 'Address', 'Email', 'Telephone', 'Template', 'Introduction'):
        c[k] = r.b(k)
    S['companies'][c['CompanyID']] = c
    u['CompanyID'] = c['CompanyID']
    return {'CompanyID': c['CompanyID']}


@api('PUT', 'company/information')
def company_update(r):
    c = need_owner(r, r.b('CompanyID'))
    name = r.b('Name') if 'Name' in r.body else c['Name']
    if not name:
        fail('请填写企业名称')
    if name_taken(name, c['CompanyID']):
        fail('企业名称已存在')
    logo = decode_image(r.body.get('Logo'))
    c['Name'], c['Logo'] = name, logo or c['Logo']
    for k in ('Industry', 'Address', 'Email', 'Telephone', 'Template', 'Introduction'):
        if k in r.body:
            c[k] = r.b(k)
    return ''


@api('GET', 'company/product')
def company_product(r):
    cid, sid = r.arg('CompanyID'), r.arg('SeriesID')
    items = [p for p in newest_first(S['products'].values(), 'Created')
             if p['CompanyID'] == cid and series_match(p, sid)]
    return [{'ProductID': p['ProductID'], 'Name': p['Name'], 'Logo': p['Logo'], 'CompanyID': p['CompanyID'],
             'Specification': p['Specification'], 'PraiseNumber': praise_count(p['ProductID'])}
            for p in r.page(items)]


@api('GET', 'company/news')
def company_news(r):
    cid = r.arg('CompanyID')
    items = [n for n in newest_first(S['news'].values(), 'PublishDate') if n['CompanyID'] == cid]
    return [news_obj(n) for n in r.page(items)]


def need_own_news(r, cid, nid):
    c = need_owner(r, cid)
    n = S['news'].get(nid or '')
    if not n or n['CompanyID'] != c['CompanyID']:
        fail('新闻不存在')
    return n


@api('POST', 'company/news')
def company_news_add(r):
    c = need_owner(r, r.b('CompanyID'))
    if not r.b('Title') or not r.b('Content'):
        fail('请填写新闻标题和内容')
    n = {'NewsID': new_id(), 'CompanyID': c['CompanyID'], 'Title': r.b('Title'), 'Content': r.b('Content'),
         'Picture': decode_image(r.body.get('Picture')) or DEFAULT_NEWS_PICTURE, 'PublishDate': now()}
    S['news'][n['NewsID']] = n
    return {'NewsID': n['NewsID']}


@api('PUT', 'company/news')
def company_news_put(r):
    n = need_own_news(r, r.b('CompanyID'), r.b('NewID'))
    title = r.b('Title') if 'Title' in r.body else n['Title']
    content = r.b('Content') if 'Content' in r.body else n['Content']
    if not title or not content:
        fail('请填写新闻标题和内容')
    n.update({'Title': title, 'Content': content, 'Picture': decode_image(r.body.get('Picture')) or n['Picture']})
    return ''


@api('DELETE', 'company/news')
def company_news_delete(r):
    n = need_own_news(r, r.arg('CompanyID'), r.arg('NewID'))
    del S['news'][n['NewsID']]
    for cid in [k for k, c in S['comments'].items() if c['NewsID'] == n['NewsID']]:
        del S['comments'][cid]
    return ''


@api('GET', 'company/message')
def company_message(r):
    c = need_owner(r, r.arg('CompanyID'))
    items = [m for m in newest_first(S['messages'].values(), 'PublishTime') if m['CompanyID'] == c['CompanyID']]
    return [message_obj(m) for m in r.page(items)]


@api('POST', 'company/message')
def company_message_add(r):
    u = need_user(r.huid)
    need_registered(u)
    if not r.b('Content'):
        fail('请填写留言内容')
    p = need_product(r.b('ProductID'))
    if p['CompanyID'] != r.b('CompanyID'):
        fail('产品不属于该企业')
    m = {'MessageID': new_id(), 'CompanyID': p['CompanyID'], 'ProductID': p['ProductID'],
         'Publisher': u['UserID'], 'Content': r.b('Content'), 'PublishTime': now(), 'IsRead': False}
    S['messages'][m['MessageID']] = m
    return ''


@api('PUT', 'company/message')
def company_message_read(r):
    c = need_owner(r, r.b('CompanyID'))
    m = S['messages'].get(r.b('MessageID'))
    if not m or m['CompanyID'] != c['CompanyID']:
        fail('留言不存在')
    m['IsRead'] = True
    return ''


# ---------------------------------------------------------------------------------------------------------------
# Posters

@api('GET', 'poster/home')
def poster_home(r):
    return posters_of('home', '')


@api('GET', 'poster/company')
def poster_company(r):
    return {'Posters': posters_of('company', r.arg('CompanyID'))}


def add_poster(kind, owner, b64):
    path = decode_image(b64)
    if not path:
        fail('请选择海报图片')
    p = {'PosterID': new_id(), 'Kind': kind, 'OwnerID': owner, 'PosterAddress': path}
    S['posters'][p['PosterID']] = p
    return {'PosterID': p['PosterID']}


def delete_poster(kind, owner, pid):
    p = S['posters'].get(pid or '')
    if not p or p['Kind'] != kind or p['OwnerID'] != owner:
        fail('海报不存在')
    del S['posters'][pid]
    return ''


@api('POST', 'poster/company')
def poster_company_add(r):
    c = need_owner(r, r.b('CompanyID'))
    if len(posters_of('company', c['CompanyID'])) >= MAX_COMPANY_POSTERS:
        fail('企业海报最多%d张' % MAX_COMPANY_POSTERS)
    return add_poster('company', c['CompanyID'], r.body.get('Poster'))


@api('DELETE', 'poster/company')
def poster_company_delete(r):
    c = need_owner(r, r.arg('CompanyID'))
    return delete_poster('company', c['CompanyID'], r.arg('PosterID'))


@api('POST', 'poster/product')
def poster_product_add(r):
    p = need_product_owner(r, r.b('ProductID'))
    return add_poster('product', p['ProductID'], r.body.get('Poster'))


@api('DELETE', 'poster/product')
def poster_product_delete(r):
    p = need_product_owner(r, r.arg('ProductID'))
    return delete_poster('product', p['ProductID'], r.arg('PosterID'))


# ---------------------------------------------------------------------------------------------------------------
# Products

PRODUCT_FIELDS = ('SeriesID', 'Specification', 'Width', 'Weight', 'Density', 'Description', 'CompanyPrice')


@api('GET', 'products/detail')
def product_get(r):
    return product_detail(need_product(r.arg('productId')), r.uid('UserID'))


@api('POST', 'products/detail')
def product_add(r):
    c = need_owner(r, r.b('CompanyID'))
    if not r.b('Name'):
        fail('请填写产品名称')
    if not r.b('Logo'):
        fail('请添加产品Logo')
    p = {'ProductID': new_id(), 'CompanyID': c['CompanyID'], 'Name': r.b('Name'),
         'Logo': decode_image(r.body.get('Logo')), 'Created': now()}
    for k in PRODUCT_FIELDS:
        p[k] = r.b(k)
    S['products'][p['ProductID']] = p
    return {'ProductID': p['ProductID']}


@api('PUT', 'products/detail')
def product_put(r):
    p = need_product_owner(r, r.b('ProductID'))
    name = r.b('Name') if 'Name' in r.body else p['Name']
    if not name:
        fail('请填写产品名称')
    p['Name'], p['Logo'] = name, decode_image(r.body.get('Logo')) or p['Logo']
    for k in PRODUCT_FIELDS:
        if k in r.body:
            p[k] = r.b(k)
    return ''


@api('DELETE', 'products/detail')
def product_delete(r):
    pid = need_product_owner(r, r.arg('ProductID'))['ProductID']
    del S['products'][pid]
    for k in [k for k, x in S['posters'].items() if x['Kind'] == 'product' and x['OwnerID'] == pid]:
        del S['posters'][k]
    for k in [k for k, m in S['messages'].items() if m['ProductID'] == pid]:
        del S['messages'][k]
    for store in ('praises', 'favproducts'):
        for k in [k for k in S[store] if k[1] == pid]:
            del S[store][k]
    return ''


@api('GET', 'products/search')
def product_search(r):
    sid, uid = r.arg('SeriesID'), r.uid('UserID')
    wanted = [(k, (r.arg(k) or '').lower()) for k in ('Name', 'Specification', 'Width')]
    items = [p for p in newest_first(S['products'].values(), 'Created')
             if series_match(p, sid) and all(v in p[k].lower() for k, v in wanted)]
    return [product_row(p, uid) for p in r.page(items)]


@api('GET', 'recommend/products')
def recommend_products(r):
    sid, uid = r.arg('SeriesID'), r.uid('UserID')
    items = [p for p in newest_first(S['products'].values(), 'Created') if series_match(p, sid)]
    items.sort(key=lambda p: praise_count(p['ProductID']), reverse=True)
    return [product_row(p, uid) for p in r.page(items)]


@api('PUT', 'praise/product')
def praise_add(r):
    u = need_user(r.uid('UserID'))
    need_registered(u)
    S['praises'][(u['UserID'], need_product(r.b('ProductID'))['ProductID'])] = True
    return ''


@api('DELETE', 'praise/product')
def praise_delete(r):
    u = need_user(r.uid('UserID'))
    S['praises'].pop((u['UserID'], need_product(r.arg('ProductID'))['ProductID']), None)
    return ''


# ---------------------------------------------------------------------------------------------------------------
# Favourites

@api('GET', 'favorites/product')
def fav_products(r):
    u = need_user(r.uid('userId'))
    items = [S['products'][p] for (x, p) in reversed(list(S['favproducts'])) if x == u['UserID']]
    return [product_row(p, u['UserID']) for p in r.page(items)]


@api('POST', 'favorites/product')
def fav_product_add(r):
    u = need_user(r.huid)
    need_registered(u)
    S['favproducts'][(u['UserID'], need_product(r.b('ProductID'))['ProductID'])] = True
    return ''


@api('DELETE', 'favorites/product')
def fav_product_delete(r):
    u = need_user(r.uid('userId'))
    S['favproducts'].pop((u['UserID'], r.arg('productId')), None)
    return ''


@api('POST', 'favorites/company')
def fav_company_add(r):
    u = need_user(r.huid)
    S['favcompanies'][(u['UserID'], need_company(r.b('CompanyID'))['CompanyID'])] = True
    return ''


@api('DELETE', 'favorites/company_delete')
def fav_company_delete(r):
    u = need_user(r.huid)
    S['favcompanies'].pop((u['UserID'], r.arg('CompanyID')), None)
    return ''


@api('GET', 'favorites/company_list')
def fav_companies(r):
    u = need_user(r.uid('userId'))
    items = [S['companies'][c] for (x, c) in reversed(list(S['favcompanies'])) if x == u['UserID']]
    return [company_obj(c, u['UserID']) for c in r.page(items)]


# ---------------------------------------------------------------------------------------------------------------
# News

@api('GET', 'news/list')
def news_list(r):
    return [news_obj(n) for n in r.page(newest_first(S['news'].values(), 'PublishDate'))]


@api('POST', 'news/comment')
def news_comment(r):
    u = need_user(r.huid)
    need_registered(u)
    if r.b('NewsID') not in S['news']:
        fail('新闻不存在')
    if not r.b('Content'):
        fail('请填写评论内容')
    c = {'NewsCommentID': new_id(), 'NewsID': r.b('NewsID'), 'UserID': u['UserID'], 'Content': r.b('Content'),
         'PublishTime': now()}
    S['comments'][c['NewsCommentID']] = c
    return comment_obj(c)


# ---------------------------------------------------------------------------------------------------------------
# Gossip

@api('GET', 'gossip')
def gossip_list(r):
    items = [g for g in newest_first(S['gossip'].values(), 'PublishDate') if g['Status'] == '1']
    return [gossip_obj(g, False) for g in r.page(items)]


@api('GET', 'gossip/user')
def gossip_user(r):
    u = need_user(r.uid('userId'))
    items = [g for g in newest_first(S['gossip'].values(), 'PublishDate') if g['PublisherID'] == u['UserID']]
    return [gossip_obj(g, True) for g in r.page(items)]


@api('POST', 'gossip')
def gossip_add(r):
    """Publishing (no caller in the first commit): body UserID, Title, Content, Pictures = [base64...]."""
    u = need_user(r.uid('UserID'))
    need_registered(u)
    if not r.b('Title') or not r.b('Content'):
        fail('请填写标题和内容')
    pictures = r.body.get('Pictures') or []
    if not isinstance(pictures, list):
        fail('图片格式错误')
    paths = [decode_image(p) for p in pictures]
    g = {'GossipId': new_id(), 'PublisherID': u['UserID'], 'Title': r.b('Title'), 'Content': r.b('Content'),
         'PublishDate': now(), 'Status': '0', 'Pictures': [p for p in paths if p]}
    S['gossip'][g['GossipId']] = g
    return ''


# ---------------------------------------------------------------------------------------------------------------
# HTTP

CONTENT_TYPES = {'png': 'image/png', 'jpg': 'image/jpeg', 'jpeg': 'image/jpeg', 'gif': 'image/gif',
                 'html': 'text/html; charset=utf-8', 'htm': 'text/html; charset=utf-8'}
API_PREFIX = '/mobile/api/'


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        pass

    def send(self, status, ctype, data):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    def handle_any(self):
        length = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(length) if length > 0 else b''
        path, _, qs = self.path.partition('?')
        if path.startswith(API_PREFIX):
            env = self.call_api(path[len(API_PREFIX):].strip('/'), qs, raw)
            self.send(200, 'application/json; charset=utf-8', json.dumps(env, ensure_ascii=False).encode('utf-8'))
        elif self.command in ('GET', 'HEAD'):
            self.serve_file(unquote(path))
        else:
            self.send(404, 'text/plain; charset=utf-8', b'not found')

    def call_api(self, name, qs, raw):
        handler = ROUTES.get((self.command, name.lower()))
        if not handler:
            return {'ResultCode': '1', 'ErrorMessage': '接口不存在', 'Result': ''}
        try:
            body = json.loads(raw.decode('utf-8', 'replace')) if raw.strip() else {}
            if not isinstance(body, dict):
                body = {}
        except ValueError:
            return {'ResultCode': '1', 'ErrorMessage': '请求格式错误', 'Result': ''}
        r = Req(parse_query(qs), body, self.headers, self.headers.get('Host') or '127.0.0.1')
        try:
            with LOCK:
                result = handler(r)
            return {'ResultCode': '0', 'ErrorMessage': '', 'Result': result}
        except Fail as e:
            return {'ResultCode': e.code, 'ErrorMessage': e.msg, 'Result': ''}
        except Exception as e:  # a slip in the stand-in still answers with an envelope
            traceback.print_exc()
            return {'ResultCode': '1', 'ErrorMessage': '服务器错误: %s' % e, 'Result': ''}

    def serve_file(self, path):
        data = UPLOADS.get(path)
        if data is None and path.startswith('/Content/'):
            root = os.path.join(HERE, 'Content')
            full = os.path.realpath(os.path.join(HERE, path.lstrip('/')))
            if full.startswith(root + os.sep) and os.path.isfile(full):
                with open(full, 'rb') as f:
                    data = f.read()
        if data is None:
            self.send(404, 'text/plain; charset=utf-8', b'not found')
        else:
            ext = path.rsplit('.', 1)[-1].lower()
            self.send(200, CONTENT_TYPES.get(ext, 'application/octet-stream'), data)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = do_PATCH = handle_any


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    load()
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    server.daemon_threads = True
    print('backend listening on 127.0.0.1:%d' % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
