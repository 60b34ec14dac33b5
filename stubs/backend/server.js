'use strict';
/*
 * Stand-in for the app's servers. One Node process on loopback (started by start.sh):
 *   - parse-server 9 on PostgreSQL: http://127.0.0.1:1337/parse, also https://<any name below>/parse
 *     (the app's Parse server URL is https://ws.streamhub.example/parse/). appId "microcanales",
 *     clientKey "microcanales-client-key", master key $PARSE_MASTER_KEY (default microcanales-master-key).
 *     Cloud functions: cloud/main.js. Data: seed.json, upserted by objectId at every start.
 *   - one HTTPS listener on 127.0.0.1:443 (self-signed certificate from start.sh) serving, by Host:
 *
 *   ws.streamhub.example    GET  /allow-access/               -> {"ip", "is-ok"}
 *   ws.<Site.domain>        POST /allow-access                -> {"ip", "is-ok"}
 *                           POST /allow-access-from-registry  -> {"ip", "is-ok"}
 *   <Site.domain>           POST /api/search  {siteId, searchText, returnPath, installationId}
 *                                 -> {"results": [Content JSON: objectId, slug, title, titleOriginal, description, type,
 *                                     rating, isNew, cast, genre, distributor, duration,
 *                                     image_v_414 {url}, image_h_414 {url}, video {objectId}]}
 *                           GET  /api/content/<objectId>      -> [{number, season: {number, title}, episodes: [Content JSON]}]
 *   register-api.example    POST /api/register {siteId, email, password, returnPath, installationId, attrs}
 *                                 -> {session: {sessionToken}, user: {objectId, username, email}}; 409 if the email exists
 *   login-service.example   POST /api/login {siteId, email, password, returnPath, installationId}
 *                                 -> {session: {sessionToken}, user: {...}}; 401 on a wrong email or password
 *   ws.eventsink.example    POST /eventos/registrar (raw JSON {type, event, data, user_device?}) -> {"ok": true, "id"}
 *   edge.api.brightcove.com GET  /playback/v1/accounts/<account>/videos/<id | ref:reference_id>
 *                                 (policy key in "BCOV-Policy" or "Accept: application/json;pk=...")
 *                                 -> video JSON; 401 INVALID_POLICY_KEY, 403 ACCESS_DENIED/VIDEO_NOT_PLAYABLE, 404 VIDEO_NOT_FOUND
 *   (<Site.domain> and ws.<Site.domain> follow the Site objects' "domain" field; seeded: videohub.example.)
 *
 * The home page: Site aDztzK0Qmr has homePage -> Page pageHome01 (also found as Page where site = that Site and
 * slug = "home"). Read it with include "header", "sections.contents" and "sections.blockContainers.video" so that
 * the ParseObjects inside its "sections" list come with their data (MainActCtrl.load reads them without fetching).
 *
 * Allow list (allow-access): the Parse class AllowedAddress {address, access, registry}; an address is allowed
 * when a row with its address (IPv4-mapped forms match plain IPv4) has access (resp. registry) = true. Seeded:
 * 127.0.0.1, ::1 and ::ffff:127.0.0.1. To make it refuse, a test sends with header X-Parse-Master-Key:
 *     PUT /_standin/allow-list   body []  (refuse everyone)  or  [{"address":"127.0.0.1","access":false,"registry":true}]
 * (the body replaces the whole list; a plain string entry allows that address for both checks), or edits
 * AllowedAddress through Parse REST with the master key. POST /_standin/reseed (or a restart) puts the seed back.
 * The JVM reaches the stand-in from 127.0.0.1 (its hosts file maps every name there).
 *
 * Admin routes, any host name, header X-Parse-Master-Key required (403 without):
 *   GET/PUT /_standin/allow-list, PUT /_standin/paid-orders (body [{orderId, purchaseToken}]: the paid Play
 *   orders, none until a test records them), GET /_standin/events[?type=&event=&limit=], DELETE /_standin/events,
 *   POST /_standin/reseed.
 * Seeded ids (site, page, contents, videos, users and passwords, Brightcove, magic codes): seed.json "_comment".
 */
const t0 = Date.now();
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');
const env = (k, d) => (process.env[k] !== undefined && process.env[k] !== '' ? process.env[k] : d);
const RUN_DIR = path.resolve(env('STANDIN_RUN_DIR', path.join(__dirname, 'run')));

// parse-server builds a file logger into "<cwd>/logs" when it is required: turn that off first.
if (process.env.PARSE_SERVER_LOGS_FOLDER === undefined) process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
// @parse/fs-files-adapter writes to "<cwd>/files/<filesSubDirectory>": pin the cwd to the run dir.
fs.mkdirSync(RUN_DIR, { recursive: true });
process.chdir(RUN_DIR);

const http = require('http');
const https = require('https');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PARSE_PORT = parseInt(env('PARSE_PORT', '1337'), 10);
const HTTPS_PORT = parseInt(env('HTTPS_PORT', '443'), 10);
const BIND = env('BIND_ADDR', '127.0.0.1');
const APP_ID = env('PARSE_APP_ID', 'microcanales');
const CLIENT_KEY = env('PARSE_CLIENT_KEY', 'microcanales-client-key');
const MASTER_KEY = env('PARSE_MASTER_KEY', 'microcanales-master-key');
const DATABASE_URI = env('PARSE_DATABASE_URI', 'postgres://parse:parse@127.0.0.1:54320/parse');
const PUBLIC_URL = env('PARSE_PUBLIC_SERVER_URL', 'https://ws.streamhub.example/parse');
const LOCAL_URL = `http://${BIND}:${PARSE_PORT}/parse`;
const TLS_KEY = env('TLS_KEY', path.join(RUN_DIR, 'tls', 'key.pem'));
const TLS_CERT = env('TLS_CERT', path.join(RUN_DIR, 'tls', 'cert.pem'));
const SEED = path.join(__dirname, 'seed.json');
const M = { useMasterKey: true };

const filesAdapter = new FSFilesAdapter({ filesSubDirectory: 'parse-files' });
let Parse; // parse/node as set up by parse-server (direct access, master key)

// ---------------------------------------------------------------- Parse REST (HTTP, loopback)
async function parseRest(method, route, body, { master = false, installationId, sessionToken } = {}) {
  const headers = { 'X-Parse-Application-Id': APP_ID, 'Content-Type': 'application/json' };
  if (master) headers['X-Parse-Master-Key'] = MASTER_KEY;
  else headers['X-Parse-Client-Key'] = CLIENT_KEY;
  if (installationId) headers['X-Parse-Installation-Id'] = String(installationId);
  if (sessionToken) headers['X-Parse-Session-Token'] = sessionToken;
  headers['X-Parse-Revocable-Session'] = '1';
  const res = await fetch(LOCAL_URL + route, { method, headers, body: body === undefined ? undefined : JSON.stringify(body) });
  const json = await res.json().catch(() => ({}));
  return { status: res.status, ok: res.ok, json };
}

// ---------------------------------------------------------------- seed
function crc32(buf) {
  if (zlib.crc32) return zlib.crc32(buf);
  let c, crc = 0xffffffff;
  for (const b of buf) { c = (crc ^ b) & 0xff; for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1; crc = (crc >>> 8) ^ c; }
  return (crc ^ 0xffffffff) >>> 0;
}
function solidPng(width, height, hex) {
  const rgb = [1, 3, 5].map((i) => parseInt(hex.slice(i, i + 2), 16));
  const row = Buffer.alloc(1 + width * 3);
  for (let x = 0; x < width; x++) row.set(rgb, 1 + x * 3);
  const chunk = (type, data) => {
    const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
    const td = Buffer.concat([Buffer.from(type), data]);
    const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(td));
    return Buffer.concat([len, td, crc]);
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(width, 0); ihdr.writeUInt32BE(height, 4); ihdr[8] = 8; ihdr[9] = 2;
  return Buffer.concat([
    Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(height).fill(row)), { level: 9 })),
    chunk('IEND', Buffer.alloc(0)),
  ]);
}
// Placeholder for the header's background video: an MP4 "ftyp" box only (nothing decodes it under Robolectric).
const placeholderMp4 = () => Buffer.from('000000186674797069736f6d0000020069736f6d6d703432', 'hex');

const fileUrl = (name) => `${PUBLIC_URL}/files/${APP_ID}/${encodeURIComponent(name)}`;
function decodeSeed(value) {
  if (Array.isArray(value)) return value.map(decodeSeed);
  if (typeof value === 'string') return value.replace(/\{\{fileUrl:([^}]+)\}\}/g, (_, n) => fileUrl(n));
  if (value && typeof value === 'object') {
    if (value.__type === 'Date' && value.relativeDays !== undefined) {
      return { __type: 'Date', iso: new Date(Date.now() + value.relativeDays * 86400000).toISOString() };
    }
    const out = {};
    for (const [k, v] of Object.entries(value)) out[k] = decodeSeed(v);
    return out;
  }
  return value;
}

const CLP_READ_ONLY = { find: { '*': true }, count: { '*': true }, get: { '*': true }, create: {}, update: {}, delete: {}, addField: {}, protectedFields: { '*': [] } };
const CLP_MASTER_ONLY = { find: {}, count: {}, get: {}, create: {}, update: {}, delete: {}, addField: {}, protectedFields: { '*': [] } };

async function seed() {
  const t = Date.now();
  const data = JSON.parse(fs.readFileSync(SEED, 'utf8'));
  for (const [name, f] of Object.entries(data.files || {})) {
    const bytes = f.placeholder ? placeholderMp4() : solidPng(f.width, f.height, f.color);
    await filesAdapter.createFile(name, bytes, f.placeholder || 'image/png');
  }
  // Classes in parallel (pointers need no order). A user's password is only set again when its mark says the
  // seed password is not the current one (bcrypt costs ~0.2 s a user; cloud/main.js clears the mark on any
  // other password change).
  const mark = (id, pw) => crypto.createHash('sha256').update(`${id}:${pw}`).digest('hex');
  const counts = await Promise.all(Object.entries(data.classes || {}).map(async ([className, rows]) => {
    const isUser = className === '_User';
    const objects = rows.map(decodeSeed);
    const where = encodeURIComponent(JSON.stringify({ objectId: { $in: objects.map((o) => o.objectId) } }));
    const found = await parseRest('GET', `/classes/${className}?where=${where}&keys=objectId,seedPasswordMark&limit=1000`, undefined, { master: true });
    const existing = new Map(found.ok ? found.json.results.map((r) => [r.objectId, r]) : []);
    const base = isUser ? '/users' : `/classes/${className}`;
    const requests = objects.map(({ objectId, ...fields }) => {
      if (isUser && fields.password) {
        fields.seedPasswordMark = mark(objectId, fields.password);
        if (existing.get(objectId)?.seedPasswordMark === fields.seedPasswordMark) delete fields.password;
      }
      return existing.has(objectId)
        ? { method: 'PUT', path: `/parse${base}/${objectId}`, body: fields }
        : { method: 'POST', path: `/parse${base}`, body: { objectId, ...fields } };
    });
    for (let i = 0; i < requests.length; i += 50) {
      const r = await parseRest('POST', '/batch', { requests: requests.slice(i, i + 50) }, { master: true });
      const errors = r.ok ? r.json.filter((x) => x.error) : [r.json];
      if (errors.length) throw new Error(`seed ${className}: ${JSON.stringify(errors)}`);
    }
    return objects.length;
  }));
  const count = counts.reduce((a, b) => a + b, 0);
  const schemas = data.schemas || {};
  const clps = [...(schemas._readOnly || []).map((c) => [c, CLP_READ_ONLY]), ...(schemas._masterOnly || []).map((c) => [c, CLP_MASTER_ONLY])];
  const known = new Map(((await parseRest('GET', '/schemas', undefined, { master: true })).json.results || [])
    .map((s) => [s.className, JSON.stringify(s.classLevelPermissions)]));
  for (const [className, classLevelPermissions] of clps) {
    if (known.get(className) === JSON.stringify(classLevelPermissions)) continue;
    const r = known.has(className)
      ? await parseRest('PUT', `/schemas/${className}`, { classLevelPermissions }, { master: true })
      : await parseRest('POST', `/schemas/${className}`, { className, classLevelPermissions }, { master: true });
    if (!r.ok) throw new Error(`schema ${className}: ${JSON.stringify(r.json)}`);
  }
  console.log(`seeded ${count} objects and ${Object.keys(data.files || {}).length} files in ${Date.now() - t} ms`);
  return { objects: count };
}

// ---------------------------------------------------------------- helpers
const callerIp = (req) => String(req.socket.remoteAddress || '');
const plainIp = (ip) => ip.replace(/^::ffff:(\d+\.\d+\.\d+\.\d+)$/, '$1');

async function isAllowed(ip, flag) {
  const forms = [...new Set([ip, plainIp(ip), `::ffff:${plainIp(ip)}`])];
  const rows = await new Parse.Query('AllowedAddress').containedIn('address', forms).find(M);
  return rows.some((r) => r.get(flag) === true);
}

async function siteByDomain(domain) {
  return new Parse.Query('Site').equalTo('domain', domain).first(M);
}

function contentJson(obj) {
  const json = obj.toJSON();
  delete json.ACL;
  return json;
}

const fold = (s) => String(s || '').normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase();
const SEARCH_FIELDS = ['title', 'titleOriginal', 'description', 'cast', 'genre', 'distributor', 'slug'];

const bad = (res, status, message, extra = {}) => res.status(status).json({ message, ...extra });
const wrap = (fn) => (req, res, next) => Promise.resolve(fn(req, res, next)).catch(next);
const EMAIL_RE = /^[^\s@]+@[^\s@]+\.[^\s@]+$/;
const RESERVED_USER_KEYS = new Set(['objectId', 'username', 'email', 'password', 'emailVerified', 'authData', 'sessionToken', 'ACL', 'createdAt', 'updatedAt']);

// ---------------------------------------------------------------- routers, one per host name
function staticHosts() {
  const streamhub = express.Router();
  streamhub.get(['/allow-access/', '/allow-access'], wrap(async (req, res) => {
    const ip = callerIp(req);
    res.json({ ip: plainIp(ip), 'is-ok': await isAllowed(ip, 'access') });
  }));

  const register = express.Router();
  register.post('/api/register', express.json(), wrap(async (req, res) => {
    const b = req.body || {};
    const email = String(b.email || '').trim().toLowerCase();
    const password = typeof b.password === 'string' ? b.password : '';
    if (!EMAIL_RE.test(email)) return bad(res, 400, 'Email no válido', { code: 'invalid_email' });
    if (password.length < 6) return bad(res, 400, 'La contraseña debe tener al menos 6 caracteres', { code: 'invalid_password' });
    const site = b.siteId && (await new Parse.Query('Site').equalTo('objectId', String(b.siteId)).first(M));
    if (!site) return bad(res, 400, `Sitio desconocido: ${b.siteId}`, { code: 'unknown_site' });
    const attrs = {};
    if (b.attrs && typeof b.attrs === 'object' && !Array.isArray(b.attrs)) {
      for (const [k, v] of Object.entries(b.attrs)) if (!RESERVED_USER_KEYS.has(k) && !k.startsWith('_')) attrs[k] = v;
    }
    const r = await parseRest('POST', '/users', {
      ...attrs, username: email, email, password,
      registeredSite: { __type: 'Pointer', className: 'Site', objectId: site.id },
    }, { installationId: b.installationId });
    if (!r.ok) {
      if (r.json.code === 202 || r.json.code === 203) return bad(res, 409, 'Ya existe una cuenta con ese email', { code: 'email_taken' });
      return bad(res, 400, r.json.error || 'No se pudo registrar', { code: 'register_failed', parseCode: r.json.code });
    }
    res.json({
      session: { sessionToken: r.json.sessionToken },
      user: { objectId: r.json.objectId, username: email, email },
    });
  }));

  const login = express.Router();
  login.post('/api/login', express.json(), wrap(async (req, res) => {
    const b = req.body || {};
    const email = String(b.email || '').trim().toLowerCase();
    const password = typeof b.password === 'string' ? b.password : '';
    if (!email || !password) return bad(res, 400, 'Email y contraseña obligatorios', { code: 'missing_credentials' });
    // b.siteId is not checked: the app sends the placeholder "YOUR_SITE_ID" here.
    const r = await parseRest('POST', '/login', { username: email, password }, { installationId: b.installationId });
    if (!r.ok) return bad(res, 401, 'Email o contraseña incorrectos', { code: 'invalid_credentials' });
    res.json({
      session: { sessionToken: r.json.sessionToken },
      user: { objectId: r.json.objectId, username: r.json.username, email: r.json.email },
    });
  }));

  const events = express.Router();
  events.post('/eventos/registrar', express.text({ type: () => true, limit: '1mb' }), wrap(async (req, res) => {
    let body;
    try { body = JSON.parse(typeof req.body === 'string' ? req.body : ''); } catch (e) {
      return bad(res, 400, 'El cuerpo no es JSON', { code: 'invalid_json' });
    }
    if (!body || typeof body !== 'object' || typeof body.type !== 'string' || typeof body.event !== 'string') {
      return bad(res, 400, 'Faltan "type" y "event"', { code: 'invalid_event' });
    }
    const ev = new Parse.Object('StatEvent');
    ev.setACL(new Parse.ACL());
    await ev.save({
      type: body.type, event: body.event, data: body.data ?? null, user_device: body.user_device ?? null,
      body, ip: plainIp(callerIp(req)), contentType: req.get('content-type') || null, receivedAt: new Date(),
    }, M);
    res.json({ ok: true, id: ev.id });
  }));

  const brightcove = express.Router();
  const bcError = (res, status, error_code, message, error_subcode) =>
    res.status(status).json([{ error_code, ...(error_subcode ? { error_subcode } : {}), message }]);
  brightcove.all('/playback/v1/accounts/:account/videos/:videoId', wrap(async (req, res) => {
    if (!['GET', 'HEAD', 'OPTIONS'].includes(req.method)) return bcError(res, 405, 'METHOD_NOT_ALLOWED', 'Only GET, HEAD and OPTIONS are allowed for this api.');
    const key = req.get('BCOV-Policy') || (/pk=([^;,\s]+)/.exec(req.get('Accept') || '') || [])[1];
    const keyAccount = key && (await new Parse.Query('BrightcoveAccount').containsAll('policyKeys', [key]).first(M));
    if (!keyAccount) return bcError(res, 401, 'INVALID_POLICY_KEY', 'Must provide a BCOV-Policy header with a legal policy key.');
    const { account, videoId } = req.params;
    if (keyAccount.id !== account) {
      return bcError(res, 403, 'ACCESS_DENIED', 'The account id in the policy key does not match the account in the api request.', 'ACCOUNT_ID');
    }
    const q = new Parse.Query('BrightcoveVideo').equalTo('account_id', account);
    if (videoId.startsWith('ref:')) q.equalTo('reference_id', videoId.slice(4)); else q.equalTo('objectId', videoId);
    const v = await q.first(M);
    if (!v) return bcError(res, 404, 'VIDEO_NOT_FOUND', 'The designated resource was not found.');
    if (v.get('state') !== 'ACTIVE') return bcError(res, 403, 'VIDEO_NOT_PLAYABLE', 'The video is not playable.');
    const url = (f) => (f ? f.url() : null);
    res.json({
      id: v.id, account_id: account, reference_id: v.get('reference_id') || null, name: v.get('name'),
      description: v.get('description') || null, long_description: v.get('long_description') || null,
      duration: v.get('duration'), poster: url(v.get('poster')), thumbnail: url(v.get('thumbnail')),
      poster_sources: v.get('poster') ? [{ src: url(v.get('poster')) }] : [],
      thumbnail_sources: v.get('thumbnail') ? [{ src: url(v.get('thumbnail')) }] : [],
      sources: v.get('sources') || [], tags: v.get('tags') || [], custom_fields: v.get('custom_fields') || {},
      text_tracks: [], cue_points: [], link: null, ad_keys: null, economics: 'AD_SUPPORTED', offline_enabled: false,
      created_at: v.createdAt.toISOString(), updated_at: v.updatedAt.toISOString(), published_at: v.createdAt.toISOString(),
    });
  }));

  return {
    'ws.streamhub.example': streamhub,
    'register-api.example': register,
    'login-service.example': login,
    'ws.eventsink.example': events,
    'edge.api.brightcove.com': brightcove,
  };
}

// ws.<domain>: the Site's access checks
const wsSite = express.Router();
for (const [route, flag] of [['/allow-access', 'access'], ['/allow-access-from-registry', 'registry']]) {
  wsSite.post([route, `${route}/`], wrap(async (req, res) => {
    const ip = callerIp(req);
    res.json({ ip: plainIp(ip), 'is-ok': await isAllowed(ip, flag) });
  }));
}

// <domain>: the Site's web API
const siteApi = express.Router();
siteApi.post('/api/search', express.json(), wrap(async (req, res) => {
  const site = req.site;
  const b = req.body || {};
  if (b.siteId && b.siteId !== site.id) return bad(res, 400, `siteId ${b.siteId} no es de ${site.get('domain')}`, { code: 'unknown_site' });
  const words = fold(b.searchText).split(/[^a-z0-9]+/).filter(Boolean);
  const contents = await new Parse.Query('Content').equalTo('site', site).containedIn('type', ['single', 'serie'])
    .ascending('title').limit(1000).find(M);
  // every word of the search starts a word of the content's texts (accents and case ignored)
  const results = contents.filter((c) => {
    const tokens = fold(SEARCH_FIELDS.map((f) => c.get(f)).join(' ')).split(/[^a-z0-9]+/);
    return words.every((w) => tokens.some((t) => t.startsWith(w)));
  }).map(contentJson);
  res.json({ searchText: b.searchText || '', count: results.length, results });
}));
siteApi.get('/api/content/:objectId', wrap(async (req, res) => {
  const content = await new Parse.Query('Content').equalTo('objectId', req.params.objectId).equalTo('site', req.site).first(M);
  if (!content) return bad(res, 404, 'Contenido no encontrado', { code: 'not_found' });
  if (content.get('type') !== 'serie') return res.json([]);
  const episodes = await new Parse.Query('Content').equalTo('series', content)
    .ascending('seasonNumber').addAscending('episodeNumber').limit(1000).find(M);
  const seasons = new Map();
  for (const ep of episodes) {
    const n = Number(ep.get('seasonNumber') || 1);
    if (!seasons.has(n)) seasons.set(n, { number: n, season: { number: n, title: `Temporada ${n}` }, episodes: [] });
    seasons.get(n).episodes.push(contentJson(ep));
  }
  res.json([...seasons.values()]);
}));

// ---------------------------------------------------------------- admin (master key)
const admin = express.Router();
admin.use((req, res, next) => (req.get('X-Parse-Master-Key') === MASTER_KEY ? next() : bad(res, 403, 'master key required')));
admin.use(express.json({ strict: false }));
const allowList = async () => (await new Parse.Query('AllowedAddress').ascending('address').limit(1000).find(M))
  .map((r) => ({ objectId: r.id, address: r.get('address'), access: r.get('access') === true, registry: r.get('registry') === true }));
admin.get('/allow-list', wrap(async (req, res) => res.json(await allowList())));
admin.put('/allow-list', wrap(async (req, res) => {
  if (!Array.isArray(req.body)) return bad(res, 400, 'body must be a JSON array');
  const rows = req.body.map((e) => (typeof e === 'string' ? { address: e, access: true, registry: true }
    : { address: String(e.address || ''), access: e.access !== false, registry: e.registry !== false }));
  if (rows.some((r) => !r.address)) return bad(res, 400, 'every entry needs an address');
  await Parse.Object.destroyAll(await new Parse.Query('AllowedAddress').limit(1000).find(M), M);
  await Parse.Object.saveAll(rows.map((r) => new Parse.Object('AllowedAddress', r)), M);
  res.json(await allowList());
}));
// The Play orders that count as paid (purchaseCreateSubscription): the body replaces the list.
admin.put('/paid-orders', wrap(async (req, res) => {
  if (!Array.isArray(req.body) || req.body.some((o) => !o || !o.orderId || !o.purchaseToken)) {
    return bad(res, 400, 'body must be a JSON array of {orderId, purchaseToken}');
  }
  await Parse.Object.destroyAll(await new Parse.Query('PaidOrder').limit(1000).find(M), M);
  await Parse.Object.saveAll(req.body.map((o) => new Parse.Object('PaidOrder', { orderId: String(o.orderId), purchaseToken: String(o.purchaseToken) })), M);
  res.json({ count: req.body.length });
}));
admin.get('/events', wrap(async (req, res) => {
  const q = new Parse.Query('StatEvent').ascending('receivedAt').limit(Math.min(parseInt(req.query.limit, 10) || 1000, 1000));
  if (req.query.type) q.equalTo('type', String(req.query.type));
  if (req.query.event) q.equalTo('event', String(req.query.event));
  const events = (await q.find(M)).map((e) => ({ objectId: e.id, receivedAt: e.get('receivedAt').toISOString(), ip: e.get('ip'), type: e.get('type'), event: e.get('event'), data: e.get('data'), user_device: e.get('user_device'), body: e.get('body') }));
  res.json({ count: events.length, events });
}));
admin.delete('/events', wrap(async (req, res) => {
  const rows = await new Parse.Query('StatEvent').limit(10000).find(M);
  await Parse.Object.destroyAll(rows, M);
  res.json({ deleted: rows.length });
}));
admin.post('/reseed', wrap(async (req, res) => res.json(await seed())));

// ---------------------------------------------------------------- main
async function main() {
  const parseServer = new ParseServer({
    appId: APP_ID,
    clientKey: CLIENT_KEY,
    masterKey: MASTER_KEY,
    databaseURI: DATABASE_URI,
    serverURL: LOCAL_URL,
    publicServerURL: PUBLIC_URL, // Parse file URLs the app gets: https://ws.streamhub.example/parse/files/...
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    allowCustomObjectId: true,
    allowClientClassCreation: env('PARSE_ALLOW_CLIENT_CLASS_CREATION', '0') === '1', // every class the app writes is seeded
    protectedFields: { _User: { '*': ['email', 'seedPasswordMark'] } },
    revokeSessionOnPasswordReset: false, // validateMagicCode sets a new password: keep the user's other sessions
    filesAdapter,
    logsFolder: null,
    logLevel: env('PARSE_LOG_LEVEL', 'warn'),
  });
  await parseServer.start();
  Parse = global.Parse;

  const parseApp = express();
  parseApp.use('/parse', parseServer.app);
  await listen(http.createServer(parseApp), PARSE_PORT, BIND);
  await seed();

  const byHost = staticHosts();
  const app = express();
  if (env('STANDIN_LOG_REQUESTS', '1') === '1') {
    app.use((req, res, next) => { console.log(`[https] ${req.method} ${req.hostname}${req.originalUrl}`); next(); });
  }
  app.use('/parse', parseServer.app); // the app's Parse server URL, on every name
  app.use('/_standin', admin);
  app.use(wrap(async (req, res, next) => {
    const host = String(req.hostname || '').toLowerCase();
    if (byHost[host]) return byHost[host](req, res, next);
    let site = await siteByDomain(host);
    if (site) { req.site = site; return siteApi(req, res, next); }
    if (host.startsWith('ws.') && (site = await siteByDomain(host.slice(3)))) { req.site = site; return wsSite(req, res, next); }
    next();
  }));
  app.use((req, res) => res.status(404).json({ message: 'not served by the stand-in', method: req.method, host: req.hostname, path: req.originalUrl }));
  app.use((err, req, res, next) => {
    console.error(`[https] ${req.method} ${req.hostname}${req.originalUrl} failed:`, err);
    res.status(err.status || 500).json({ message: err.message || 'internal error' });
  });
  const tls = { key: fs.readFileSync(TLS_KEY), cert: fs.readFileSync(TLS_CERT) };
  await listen(https.createServer(tls, app), HTTPS_PORT, BIND);
  console.log(`READY parse=${LOCAL_URL} public=${PUBLIC_URL} https=https://${BIND}:${HTTPS_PORT} total_ms=${Date.now() - t0}`);
}

function listen(server, port, host) {
  return new Promise((resolve, reject) => {
    server.once('error', reject);
    server.listen(port, host, () => resolve(server));
  });
}

main().catch((err) => {
  console.error('FAILED to start:', err);
  process.exit(1);
});
