'use strict';
/*
 * Stand-in for the app's servers: the Parse cloud functions the app calls with
 * ParseCloud.callFunctionInBackground. Parameters and results are the ones its callers send and read:
 *
 *   continueWatching        {site: Pointer<Site>, siteId}            -> [Content, ...] (Parse objects)
 *                            (MainActCtrl.load, "Seguir viendo" row)
 *   purchaseCreateSubscription {local: Purchase.originalJson, source: "google_play", site: Pointer<Site>}
 *                            -> {objectId, idProduct, type, isActive, startDate, endDate}; refused unless
 *                            the order and token are recorded as paid (PaidOrder)
 *                            (PaymentUtilities.sendPayment)
 *   isUserAllowedToWatch    {userId, siteId, installationId}         -> {allowedToWatch, activeViewers, maxConcurrentViewers}
 *                            (VideoDetailActCtrl.checkSimultaneousPlaying)
 *   updateUserWatching      {userId, siteId, installationId}         -> {watching: true, installationId, expiresAt, activeViewers}
 *   deleteUserWatching      {userId, siteId, installationId}         -> {deleted: n}
 *                            (PlayerActCtrl.writeActiveUserStamp / deleteActiveUserStamp)
 *   validateMagicCode       {site: Pointer<Site>, email, code}       -> {username, password}
 *                            (EnterCodeActCtrl.onEnterCodeClick; the password is new: the app logs in with it)
 *   deleteUserAccount       {userId, installationId, siteId}         -> {deleted: true, userId}
 *                            (ActivityProfileCtrl.deleteAccount)
 *
 * The user is the session's user (request.user); a userId that is not that user is refused (code 119).
 * With the master key, userId names the user. Everything reads and writes the Parse data (seed.json).
 */
const crypto = require('crypto');

const M = { useMasterKey: true };
const COMPLETED = 0.92; // VideoDetailActCtrl: time / videoDuration at or above this counts as watched

async function siteFrom(params) {
  let id = params.siteId;
  const p = params.site;
  if (p && typeof p === 'object') id = p.id || p.objectId || id;
  if (!id || typeof id !== 'string') throw new Parse.Error(Parse.Error.INVALID_QUERY, 'site or siteId required');
  const site = await new Parse.Query('Site').equalTo('objectId', id).first(M);
  if (!site) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `unknown site ${id}`);
  return site;
}

async function targetUser(request) {
  const userId = request.params.userId;
  if (request.master && !request.user) {
    const u = userId && (await new Parse.Query(Parse.User).equalTo('objectId', userId).first(M));
    if (!u) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `unknown user ${userId}`);
    return u;
  }
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'a logged-in user is required');
  if (userId && userId !== request.user.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'userId is not the session user');
  }
  return request.user;
}

function installationKey(request) {
  const id = request.params.installationId || request.installationId;
  if (!id) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'installationId required');
  return String(id);
}

function addMonths(date, months) {
  const d = new Date(date.getTime());
  d.setUTCMonth(d.getUTCMonth() + months);
  return d;
}

// The seed (server.js) marks the passwords it set; any other password change drops the mark, so that the
// next seed puts the seed password back.
Parse.Cloud.beforeSave(Parse.User, (request) => {
  const user = request.object;
  if (user.dirty('password') && !user.dirty('seedPasswordMark')) user.unset('seedPasswordMark');
});

// ---------- "Seguir viendo" ----------
Parse.Cloud.define('continueWatching', async (request) => {
  const site = await siteFrom(request.params);
  if (!request.user) return [];
  const progress = await new Parse.Query('VideoProgress')
    .equalTo('user', request.user).greaterThan('time', 0).include('video')
    .descending('updatedAt').limit(100).find(M);
  const order = [];
  for (const p of progress) {
    const video = p.get('video');
    if (!video || order.includes(video.id)) continue;
    const duration = Number(p.get('videoDuration') || video.get('duration') || 0);
    const seconds = Number(p.get('time')) / 1000;
    if (duration > 0 && seconds / duration >= COMPLETED) continue; // finished: not "continue"
    order.push(video.id);
  }
  if (order.length === 0) return [];
  const videos = order.map((id) => Parse.Object.extend('Video').createWithoutData(id));
  const contents = await new Parse.Query('Content').containedIn('video', videos).equalTo('site', site).find(M);
  const byVideo = new Map(contents.map((c) => [c.get('video').id, c]));
  return order.map((id) => byVideo.get(id)).filter(Boolean);
});

// ---------- Play Billing purchase -> UserSubscription ----------
Parse.Cloud.define('purchaseCreateSubscription', async (request) => {
  const user = await targetUser(request);
  const site = await siteFrom(request.params);
  let purchase = request.params.local;
  if (typeof purchase === 'string') {
    try { purchase = JSON.parse(purchase); } catch (e) {
      throw new Parse.Error(Parse.Error.INVALID_JSON, 'local is not the purchase JSON');
    }
  }
  if (!purchase || typeof purchase !== 'object') throw new Parse.Error(Parse.Error.INVALID_JSON, 'local required');
  const productId = purchase.productId || (Array.isArray(purchase.productIds) ? purchase.productIds[0] : undefined);
  const plan = (site.get('plans') || {})[productId];
  if (!plan) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, `unknown product ${productId}`);
  const pkg = site.get('androidPackageName');
  if (pkg && purchase.packageName && purchase.packageName !== pkg) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, `purchase is for ${purchase.packageName}, not ${pkg}`);
  }
  // Play's receipt check: only an order that a test recorded as paid (PUT /_standin/paid-orders) is paid.
  const paid = await new Parse.Query('PaidOrder').equalTo('orderId', String(purchase.orderId))
    .equalTo('purchaseToken', String(purchase.purchaseToken)).first(M);
  if (!paid) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, `order ${purchase.orderId} is not paid`);
  const now = new Date();
  const start = new Date(Number(purchase.purchaseTime) || now.getTime());
  let end = addMonths(start, plan.months);
  // An auto-renewing subscription runs to the end of its current period.
  if (purchase.autoRenewing !== false) while (end <= now) end = addMonths(end, plan.months);
  const pending = purchase.purchaseState === 4 || purchase.purchaseState === 2; // Play's pending states
  const isActive = !pending && end > now;
  const source = request.params.source || 'google_play';

  let sub = await new Parse.Query('UserSubscription').equalTo('user', user).equalTo('site', site).first(M);
  if (!sub) {
    sub = new Parse.Object('UserSubscription');
    const acl = new Parse.ACL();
    acl.setReadAccess(user.id, true);
    sub.setACL(acl);
  }
  sub.set({
    user, site, idProduct: productId, type: source === 'google_play' ? 'android' : source, source,
    orderId: purchase.orderId || null, purchaseToken: purchase.purchaseToken || null,
    packageName: purchase.packageName || null, autoRenewing: purchase.autoRenewing !== false,
    purchaseState: purchase.purchaseState === undefined ? null : purchase.purchaseState,
    startDate: start, endDate: end, isActive,
  });
  await sub.save(null, M);
  return {
    objectId: sub.id, idProduct: productId, type: sub.get('type'), isActive,
    startDate: start.toISOString(), endDate: end.toISOString(),
  };
});

// ---------- concurrent viewing ----------
async function watchingContext(request) {
  const user = await targetUser(request);
  const site = await siteFrom(request.params);
  const installationId = installationKey(request);
  const max = Number(site.get('maxConcurrentViewers') || 1);
  const ttlMinutes = Number(site.get('watchingTtlMinutes') || 240);
  return { user, site, installationId, max, ttlMinutes };
}

function activeWatching(ctx) {
  return new Parse.Query('Watching').equalTo('user', ctx.user).equalTo('site', ctx.site)
    .greaterThan('expiresAt', new Date());
}

Parse.Cloud.define('isUserAllowedToWatch', async (request) => {
  const ctx = await watchingContext(request);
  const others = await activeWatching(ctx).notEqualTo('installationId', ctx.installationId).count(M);
  return { allowedToWatch: others < ctx.max, activeViewers: others, maxConcurrentViewers: ctx.max };
});

Parse.Cloud.define('updateUserWatching', async (request) => {
  const ctx = await watchingContext(request);
  let w = await new Parse.Query('Watching').equalTo('user', ctx.user).equalTo('site', ctx.site)
    .equalTo('installationId', ctx.installationId).first(M);
  if (!w) {
    w = new Parse.Object('Watching');
    w.setACL(new Parse.ACL());
  }
  const now = new Date();
  const expiresAt = new Date(now.getTime() + ctx.ttlMinutes * 60000);
  w.set({ user: ctx.user, site: ctx.site, installationId: ctx.installationId, lastSeenAt: now, expiresAt });
  await w.save(null, M);
  const activeViewers = await activeWatching(ctx).count(M);
  return { watching: true, installationId: ctx.installationId, expiresAt: expiresAt.toISOString(), activeViewers };
});

Parse.Cloud.define('deleteUserWatching', async (request) => {
  const ctx = await watchingContext(request);
  const rows = await new Parse.Query('Watching').equalTo('user', ctx.user).equalTo('site', ctx.site)
    .equalTo('installationId', ctx.installationId).find(M);
  await Parse.Object.destroyAll(rows, M);
  return { deleted: rows.length };
});

// ---------- magic-code login ----------
Parse.Cloud.define('validateMagicCode', async (request) => {
  const site = await siteFrom(request.params);
  const email = String(request.params.email || '').trim().toLowerCase();
  const code = String(request.params.code || '').trim();
  if (!email || !code) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'email and code required');
  const magic = await new Parse.Query('MagicCode').equalTo('site', site).equalTo('email', email)
    .equalTo('code', code).first(M);
  if (!magic) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'invalid code');
  if (magic.get('used')) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'code already used');
  const expiresAt = magic.get('expiresAt');
  if (expiresAt && expiresAt <= new Date()) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'code expired');

  const password = crypto.randomBytes(18).toString('base64url');
  let user = await new Parse.Query(Parse.User).equalTo('email', email).first(M);
  if (!user) user = await new Parse.Query(Parse.User).equalTo('username', email).first(M);
  if (!user) {
    user = new Parse.User();
    user.set({ username: email, email, registeredSite: site });
  }
  user.setPassword(password);
  await user.save(null, M);
  magic.set({ used: true, usedAt: new Date(), user });
  await magic.save(null, M);
  return { username: user.get('username'), password };
});

// ---------- delete account ----------
Parse.Cloud.define('deleteUserAccount', async (request) => {
  const user = await targetUser(request);
  for (const cls of ['Favorites', 'VideoProgress', 'UserSubscription', 'Watching', '_Session']) {
    const rows = await new Parse.Query(cls).equalTo('user', user).limit(1000).find(M);
    await Parse.Object.destroyAll(rows, M);
  }
  // The app links its installation to the user ("user" field, a pointer or an array of them).
  const installations = await new Parse.Query(Parse.Installation).equalTo('user', user).find(M).catch(() => []);
  for (const inst of installations) {
    inst.unset('user');
    await inst.save(null, M);
  }
  const id = user.id;
  await user.destroy(M);
  return { deleted: true, userId: id };
});
