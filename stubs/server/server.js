// Stand-in for the app's backend, which cannot be had: its REST API (/services/api/rest/json/ with a
// method= parameter, over https on port 443 under every host name the app uses) and its Parse server
// (the real parse-server on PostgreSQL, http://localhost:1337/parse). The REST state lives in this
// process; codes, teams, plans and the release number come from seed.json. Started by start.sh.
// Like the store with no record of a purchase, it confirms none: only purchase tokens listed in
// SERVER_DIR/paid-purchases (one a line, written by tests alone) count as paid.
const fs = require('fs'), path = require('path'), https = require('https'), zlib = require('zlib'), crypto = require('crypto');
const express = require('express');
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // log to the console (server.log) only
const { ParseServer } = require('parse-server');
const seed = require('./seed.json');
const OUT = process.env.SERVER_DIR || path.join(__dirname, '../../target/server');

const users = [], tokens = {}, keyTags = {};
let nextGuid = 1001, nextEntry = 1;
const now = () => Math.floor(Date.now() / 1000);
const MON = ['Jan', 'Feb', 'Mar', 'Apr', 'May', 'Jun', 'Jul', 'Aug', 'Sep', 'Oct', 'Nov', 'Dec'];
const pad = n => String(n).padStart(2, '0');
const date = s => new Date(s * 1000);
const fmt = s => `${pad(date(s).getDate())} ${MON[date(s).getMonth()]} ${date(s).getFullYear()}`;
const dayKey = s => `${date(s).getFullYear()}-${pad(date(s).getMonth() + 1)}-${pad(date(s).getDate())}`;
const norm = c => String(c || '').trim().toUpperCase();
const same = (a, b) => String(a || '').toLowerCase() === String(b || '').toLowerCase();
const find = name => users.find(u => same(u.username, name) || same(u.email, name));
const login = (name, pw) => { const u = find(name); return u && u.password === pw ? u : null; };
global.restLogin = login; // the cloud code's registerUser checks members' passwords with it
const issue = u => { const t = crypto.randomBytes(16).toString('hex'); tokens[t] = u; return t; };
const reply = (ok, msg, result = {}, extra = {}) => ({ ar_status: ok ? '1' : '0', ar_message: msg, ar_result: result, ...extra });
const pub = u => ({ guid: u.guid, username: u.username, name: u.name, email: u.email });
const FREE = { type: 'free', title: 'Free', end_date: '0', lifelong: '0' };
const plan = p => p.lifelong ? { type: p.type, title: p.title, end_date: '0', lifelong: '1' }
  : { type: p.type, title: p.title, end_date: String(now() + (p.days || 30) * 86400), lifelong: '0' };
const img = (kind, rest) => `${seed.image_base}/${kind}/${rest}`;
const paid = token => {
  try { return fs.readFileSync(path.join(OUT, 'paid-purchases'), 'utf8').split('\n').includes(String(token)); } catch (e) { return false; }
};
const mcard = u => u.mcard ? { medium: img('mcard', encodeURIComponent(u.mcard)), large: img('mcard', encodeURIComponent(u.mcard)), data: u.mcard } : '0';

function earn(u, source, points, description, details, kind, at) {
  const when = at || now(), keys = Object.keys(details);
  u.points += points;
  u.history.unshift({ id: String(nextEntry++), source, point: String(Math.abs(points)), point_type: points < 0 ? 'debit' : 'credit',
    activity_date: String(when), created_date: String(now()), formatted_start_date: fmt(when), description,
    details: keys.length ? JSON.stringify(details) : '', kind });
}

function useCode(u, kind, code, table, unknown) {
  const c = norm(code), entry = table[c];
  if (!entry) return { refused: reply(false, unknown) };
  if (u.used.has(kind + ':' + c)) return { refused: reply(false, 'This code has already been used on your account') };
  u.used.add(kind + ':' + c);
  return { c, entry };
}

function profile(u) {
  return { guid: u.guid, username: u.username, display_name: u.name, nickname: u.nickname, email: u.email,
    points: String(u.points), reward_wheel_credit: String(u.credit),
    avatar: { small: img('avatar', `${u.guid}/small?joindate=${u.joined}`), medium: img('avatar', `${u.guid}/medium?joindate=${u.joined}`),
      large: img('avatar', `${u.guid}/large?joindate=${u.joined}`) },
    dob: u.dob, gender: u.gender, postcode: u.postcode, location: u.location,
    joindate: `${date(u.joined).getDate()}/${date(u.joined).getMonth() + 1}/${date(u.joined).getFullYear()}`,
    mycode: img('mycode', `${u.guid}/${u.joined}`), registered_from: 'android', tracking_apps: u.apps, usertype: 'member',
    allow_scan: '1', reference_code: u.reference_code, invited_org: seed.org, membership: u.membership,
    data_share: { sport_england: u.share }, mcard_data: mcard(u), coach: { teams: seed.coach_teams } };
}

function history(u, type, offset, limit) {
  const list = type === 'activity' ? u.history.filter(e => e.kind) : u.history;
  const r = { attendances: String(list.filter(e => e.kind === 'attendance').length), workouts: String(list.filter(e => e.kind === 'workout').length) };
  const page = list.slice(offset, offset + limit).map(({ kind, ...e }) => e);
  if (page.length) r.activities = page;
  return r;
}

const open = { 'elratia.auth.gettoken': 1, 'elratia.user.register': 1, 'elratia.auth.validatetoken': 1, 'elratia.user.logout': 1, 'get.general.details.v2': 1 };
const methods = {
  'elratia.auth.gettoken': p => {
    const u = login(p.username, p.password);
    return u ? reply(true, 'Login successful', { user: pub(u) }, { ar_token: issue(u) }) : reply(false, 'Invalid username or password', {}, { ar_token: '' });
  },
  'elratia.user.register': p => {
    if (!['name', 'email', 'username', 'password'].every(k => String(p[k] || '').trim())) return reply(false, 'Please fill in all fields', {}, { ar_token: '' });
    if (find(p.username)) return reply(false, 'This username is already taken', {}, { ar_token: '' });
    if (find(p.email)) return reply(false, 'This e-mail address is already registered', {}, { ar_token: '' });
    const guid = String(nextGuid++);
    const u = { guid, username: p.username.trim(), email: p.email.trim(), name: p.name.trim(), nickname: p.name.trim(), password: p.password,
      joined: now(), dob: '', gender: '', postcode: '', location: '', points: 0, credit: 0, membership: FREE, share: '0', apps: [],
      mcard: null, history: [], used: new Set(), levels: {}, payments: [], devices: [],
      reference_code: 'ELR' + crypto.randomBytes(3).toString('hex').toUpperCase() };
    users.push(u);
    return reply(true, 'Registration successful', { user: pub(u) }, { ar_token: issue(u) });
  },
  'elratia.auth.validatetoken': p => {
    const u = tokens[p.token] || login(p.username, p.password);
    return u ? reply(true, 'Token validated', { user: pub(u) }, { ar_token: issue(u) })
      : reply(false, 'User could not be authenticated', { user: {} }, { ar_token: '' });
  },
  'elratia.user.logout': p => { delete tokens[p.token]; return reply(true, 'Logged out'); },
  'get.general.details.v2': () => reply(true, '', { release: String(seed.release) }),
  'get.profile': (p, u) => reply(true, '', profile(u)),
  'get.mcard': (p, u) => reply(true, '', { mcard_data: mcard(u) }),
  'get.point.history.details': (p, u) => reply(true, '', history(u, p.history_type, +p.offset || 0, +p.limit || 100)),
  'manage.app.log': (p, u) => {
    u.devices.push({ app: p.app, version: p.version, device_model: p.device_model, device_id: p.device_id, device_os: p.device_os, device_osversion: p.device_osversion, at: now() });
    return reply(true, 'Device log saved');
  },
  'manage.googlefit': (p, u) => {
    u.apps = u.apps.filter(a => a !== 'googlefit').concat(p.status === 'on' ? ['googlefit'] : []);
    return reply(true, p.status === 'on' ? 'Google Fit connected' : 'Google Fit disconnected');
  },
  'update.datashare.status': (p, u) => {
    u.share = p.allow_share === '1' ? '1' : '0';
    return reply(true, u.share === '1' ? 'You are now sharing your activity data' : 'You are no longer sharing your activity data');
  },
  'process.elratia.qrcode': (p, u) => {
    const team = seed.coach_teams.find(t => t.guid === p.team_guid);
    if (p.team_guid && !team) return reply(false, 'Unknown team');
    const { refused, c, entry } = useCode(u, 'qrcode', p.qrcode, seed.coach_codes, 'This QR code is not valid');
    if (refused) return refused;
    earn(u, 'qrcode', entry.points, entry.title, team ? { Code: c, Team: team.username } : { Code: c }, 'attendance', +p.processed || now());
    return reply(true, `${entry.title}: ${entry.points} points added`);
  },
  'assign.mcard': (p, u) => {
    const code = String(p.mcard || '').trim();
    if (!code) return reply(false, 'No key tag code was scanned');
    if (keyTags[code] && keyTags[code] !== u) return reply(false, 'This key tag is already assigned to another account');
    if (u.mcard) delete keyTags[u.mcard];
    keyTags[code] = u; u.mcard = code;
    return reply(true, 'Key tag assigned', { mcard_data: mcard(u) });
  },
  'googlefit.activity': (p, u) => {
    const steps = +p.steps || 0, at = +p.activity_date || now(), day = dayKey(at);
    const level = Math.min(3, Math.floor(steps / 7000)), had = u.levels[day] || 0;
    if (!level) return reply(false, 'Not enough steps for a level');
    if (level <= had) return reply(true, 'This level has already been recorded');
    u.levels[day] = level;
    earn(u, 'googlefit', (level - had) * seed.points.googlefit_level, `Google Fit level ${level}`, { Steps: String(steps), Level: String(level) }, 'workout', at);
    return reply(true, `Google Fit level ${level} recorded`);
  },
  'update.profile.settings': (p, u) => {
    if (p.update === 'password') {
      if (!p.current_password || !p.password || !p.password2) return reply(false, 'Please fill in all fields');
      if (p.current_password !== u.password) return reply(false, 'Your current password is incorrect');
      if (p.password !== p.password2) return reply(false, 'The new passwords do not match');
      u.password = p.password;
      return reply(true, 'Password changed');
    }
    if (p.name !== undefined && !String(p.name).trim()) return reply(false, 'Name cannot be empty');
    if (p.email !== undefined && (!String(p.email).trim() || (find(p.email) && find(p.email) !== u))) return reply(false, 'This e-mail address cannot be used');
    if (p.name !== undefined) u.name = u.nickname = String(p.name).trim();
    for (const k of ['email', 'dob', 'gender', 'postcode', 'location']) if (p[k] !== undefined) u[k] = String(p[k]).trim();
    return reply(true, 'Profile updated', profile(u));
  },
  'upgrade.membership.v2': (p, u) => {
    const { refused, entry } = useCode(u, 'membership', p.code, seed.membership_codes, 'This membership code is not valid');
    if (refused) return refused;
    u.membership = plan(entry);
    return reply(true, `Your plan is now ${entry.title}`, u.membership);
  },
  'redeem.point.voucher': (p, u) => {
    const { refused, c, entry } = useCode(u, 'voucher', p.code, seed.vouchers, 'This voucher code is not valid');
    if (refused) return refused;
    earn(u, 'voucher', entry, `Voucher ${c}`, { Code: c }, null);
    return reply(true, `Voucher redeemed: ${entry} points added`);
  },
  'challenge.ten.min': (p, u) => {
    earn(u, 'challenge', seed.points.challenge, '10 minute step challenge',
      { Steps: String(p.steps || 0), Distance: `${p.distance || 0} m`, Start: String(p.start_time || ''), End: String(p.end_time || '') }, 'workout');
    return reply(true, '10 minute challenge recorded');
  },
  'update.rewardwheel': (p, u) => {
    const points = p.prize === 'reward' ? Math.max(0, +p.points || 0) : 0;
    if (points) earn(u, 'rewardwheel', points, 'Reward wheel prize', {}, null);
    return reply(true, points ? `Reward wheel: ${points} points added` : 'Reward wheel spin recorded');
  },
  'update.payment': (p, u) => {
    const pl = seed.plans[p.plan_id];
    if (!pl) return reply(false, 'Unknown plan');
    if (u.payments.some(x => x.order_id === p.order_id)) return reply(true, 'Payment already recorded');
    if (!paid(p.purchase_token)) return reply(false, 'The purchase could not be confirmed with the store');
    u.membership = plan(pl);
    u.payments.push({ ...p, auth_token: undefined, refunded: false, membership: u.membership });
    earn(u, 'payment', pl.points || 0, `${pl.title} subscription`, { Order: String(p.order_id || ''), Amount: `${p.amount || ''} ${p.currency || ''}`.trim() }, null);
    return reply(true, 'Payment recorded', u.membership);
  },
  'update.subscription.refund': (p, u) => {
    const pay = u.payments.find(x => !x.refunded && ((p.transaction_id && x.order_id === p.transaction_id) || (p.purchase_token && x.purchase_token === p.purchase_token)));
    if (!pay) return reply(false, 'Unknown transaction');
    const pl = seed.plans[pay.plan_id];
    pay.refunded = true;
    if (u.membership === pay.membership) u.membership = FREE;
    earn(u, 'payment', -(pl.points || 0), `${pl.title} refund`, { Order: pay.order_id, Amount: `${p.refund_amount || ''} ${p.currency || ''}`.trim() }, null);
    return reply(true, 'Refund recorded', u.membership);
  },
};

function png(rgb, size = 64) {
  const row = Buffer.alloc(1 + size * 3).map((_, i) => i ? rgb[(i - 1) % 3] : 0);
  const chunk = (type, data) => {
    const b = Buffer.alloc(12 + data.length);
    b.writeUInt32BE(data.length, 0); b.write(type, 4); data.copy(b, 8);
    b.writeUInt32BE(zlib.crc32(b.subarray(4, 8 + data.length)), 8 + data.length);
    return b;
  };
  const ihdr = Buffer.from([0, 0, 0, size, 0, 0, 0, size, 8, 2, 0, 0, 0]);
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
const imageKinds = ['mycode', 'mcard', 'avatar'];
const colour = key => [...crypto.createHash('md5').update(key).digest().subarray(0, 3)];

const rest = express();
rest.use(express.urlencoded({ extended: false }));
rest.all('/services/api/rest/json', (req, res) => {
  const p = { ...req.query, ...(req.body || {}) }, m = methods[p.method];
  if (!m) return res.json({ status: -1, message: `Method call '${p.method}' has not been implemented` });
  const u = tokens[p.auth_token];
  if (!open[p.method] && !u) return res.json({ status: -1, message: 'Method call failed the User Authentication' });
  res.json({ status: 0, result: m(p, u) });
});
rest.get('/images/:kind/*rest', (req, res) => imageKinds.includes(req.params.kind) ? res.type('png').send(png(colour(req.path))) : res.sendStatus(404));

(async () => {
  const parse = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://elratia:elratia@localhost:5432/elratia',
    appId: 'elratia', masterKey: 'elratia-master', serverURL: 'http://localhost:1337/parse',
    cloud: path.join(__dirname, 'cloud/main.js'), allowClientClassCreation: true,
  });
  await parse.start();
  const app = express();
  app.use('/parse', parse.app);
  app.listen(1337, '127.0.0.1');
  https.createServer({ key: fs.readFileSync(path.join(OUT, 'key.pem')), cert: fs.readFileSync(path.join(OUT, 'cert.pem')) }, rest)
    .listen(443, '127.0.0.1');
  console.log('Parse on http://localhost:1337/parse, REST on https port 443');
})();
