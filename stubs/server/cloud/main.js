// Cloud code of the stand-in Parse server (see ../server.js): the two functions the app's Parse
// client calls on its backend, which cannot be had, computed from the stored objects.

// Makes sure the app's login exists as a Parse user and carries its nickname. Only the member's own password (that
// of the REST account, see restLogin in ../server.js) is taken; it becomes the Parse user's password, so a password
// changed since still logs in.
Parse.Cloud.define('registerUser', async req => {
  const { username, nickname, password } = req.params;
  if (!restLogin(username, password)) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Invalid username or password');
  let user = await new Parse.Query(Parse.User).equalTo('username', username).first({ useMasterKey: true });
  if (!user) user = new Parse.User({ username, password });
  else if (!(await Parse.User.verifyPassword(username, password).then(() => true, () => false))) user.setPassword(password);
  if (nickname != null) user.set('nickname', nickname);
  await user.save(null, { useMasterKey: true });
  return user.id;
});

const all = q => q.limit(100000).find({ useMasterKey: true });
const dayKey = d => `${d.getFullYear()}-${d.getMonth() + 1}-${d.getDate()}`;

// Sum of steps or distance per user from StepsChallenge rows, optionally for one customer and day.
async function challengeTotals(metric, customerId, day) {
  const q = new Parse.Query('StepsChallenge').exists('userId').include('userId');
  if (customerId != null) q.equalTo('customerId', customerId);
  if (day) {
    const [y, m, d] = day.split('-').map(Number);
    q.greaterThanOrEqualTo('timestamp', new Date(y, m - 1, d)).lessThan('timestamp', new Date(y, m - 1, d + 1));
  }
  const totals = new Map();
  for (const o of await all(q)) {
    const u = o.get('userId');
    if (!u) continue;
    const row = totals.get(u.id) || { user: u, value: 0 };
    row.value += Number(o.get(metric)) || 0;
    totals.set(u.id, row);
  }
  return totals;
}

// Current run of consecutive days (up to today or yesterday) with a venue or beacon visit, per user.
async function streaks() {
  const days = new Map();
  for (const cls of ['VenueVisit', 'BeaconVisit']) {
    const q = new Parse.Query(cls).exists('enter').include(['userId', 'installationId.userObject']);
    for (const v of await all(q)) {
      const inst = v.get('installationId'), u = v.get('userId') || (inst && inst.get('userObject'));
      if (!u) continue;
      const row = days.get(u.id) || { user: u, set: new Set() };
      row.set.add(dayKey(v.get('enter')));
      days.set(u.id, row);
    }
  }
  const totals = new Map();
  for (const [id, { user, set }] of days) {
    const d = new Date();
    if (!set.has(dayKey(d))) d.setDate(d.getDate() - 1);
    let value = 0;
    while (set.has(dayKey(d))) { value++; d.setDate(d.getDate() - 1); }
    totals.set(id, { user, value });
  }
  return totals;
}

// context 2: the top entries (cutoff, 10 when not sent) plus the user's own row; context 0: the
// user's own row. Rows are {nickname, rank, value}, ranked by value, equal values sharing a rank.
Parse.Cloud.define('getLeaderboard', async req => {
  const { context, customer_id, day, metric, userId } = req.params;
  const cutoff = req.params.cutoff == null ? 10 : Number(req.params.cutoff);
  const totals = metric === 'streak' ? await streaks() : await challengeTotals(metric === 'distance' ? 'distance' : 'steps', customer_id, day);
  const rows = [...totals.entries()].map(([id, r]) => ({ id, ...r })).filter(r => r.value > 0).sort((a, b) => b.value - a.value);
  rows.forEach((r, i) => { r.rank = i && rows[i - 1].value === r.value ? rows[i - 1].rank : i + 1; });
  const out = Number(context) === 2 ? rows.slice(0, cutoff) : [];
  const mine = rows.find(r => r.id === userId);
  if (mine && !out.includes(mine)) out.push(mine);
  return out.map(r => ({ nickname: r.user.get('nickname') ?? null, rank: r.rank, value: r.value }));
});
