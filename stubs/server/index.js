// The app's backend here: a real Parse Server on PostgreSQL at /parse, and a stand-in for the
// app's own data server (its app list and icons) at /mysite/app_data, on one port.
const express = require('express');
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');

const port = Number(process.env.PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;

async function main() {
  const parse = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://gems:gems@127.0.0.1:5432/gems',
    appId: 'YOUR_PARSE_APPLICATION_ID',
    clientKey: 'YOUR_PARSE_CLIENT_KEY',
    masterKey: process.env.MASTER_KEY || 'gems-master-key',
    serverURL,
    allowClientClassCreation: true,
    enforcePrivateUsers: false,
  });
  await parse.start();

  // A user_code is the referral code that others type in, so no two users may hold the same one:
  // a sign-up whose code is taken fails with DUPLICATE_VALUE.
  const database = parse.config.databaseController;
  await (await database.loadSchema()).enforceFieldExists('_User', 'user_code', { type: 'String' });
  await database.adapter.ensureUniqueness('_User', {}, ['user_code']);

  const app = express();
  app.use('/parse', parse.app);

  // The app data server: the newest apps from apps.json, at most `limit` of them.
  app.post('/mysite/app_data/get_latest', express.urlencoded({ extended: false }), (req, res) => {
    const apps = JSON.parse(fs.readFileSync(path.join(__dirname, 'apps.json'), 'utf8'));
    const limit = parseInt(req.body && req.body.limit, 10);
    const base = `${req.protocol}://${req.get('host')}`;
    const posts = apps.slice(0, limit >= 0 ? limit : apps.length)
      .map((post) => ({ ...post, imgurl: base + post.imgurl }));
    res.json({ posts });
  });
  app.use('/mysite/app_data/icons', express.static(path.join(__dirname, 'icons')));

  app.listen(port, '127.0.0.1', () => console.log(`backend on http://127.0.0.1:${port}`));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
