#!/usr/bin/env bash
# Starts the stand-ins this program needs on this machine (as root; safe to run twice):
# MariaDB with the program's database web_scrapper and the licence server's stand-in
# user_login (no rows: it refuses every user), the AliExpress stand-in on 127.0.0.1:443,
# the chromedriver link and, with no sound card, a null sound device.
set -e
cd "$(dirname "$0")/.."

# MariaDB
if ! mysqladmin ping --silent >/dev/null 2>&1; then
    install -d -o mysql -g mysql /run/mysqld
    mysqld_safe > stubs/mariadb.log 2>&1 &
    for i in $(seq 60); do mysqladmin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -u root -e "ALTER USER 'root'@'localhost' IDENTIFIED VIA mysql_native_password USING PASSWORD('');
    CREATE DATABASE IF NOT EXISTS web_scrapper; CREATE DATABASE IF NOT EXISTS user_login;"
mariadb -u root web_scrapper < web_scrapper.sql
mariadb -u root user_login < stubs/user_login.sql

# certificate for the AliExpress stand-in, trusted by Chromium
if [ ! -f stubs/aliexpress.p12 ]; then
    keytool -genkeypair -alias aliexpress -keyalg RSA -keysize 2048 -validity 365 -dname "CN=aliexpress.com" \
        -ext "SAN=dns:aliexpress.com,dns:*.aliexpress.com" -ext BC:c \
        -keystore stubs/aliexpress.p12 -storetype PKCS12 -storepass changeit
    keytool -exportcert -rfc -alias aliexpress -keystore stubs/aliexpress.p12 -storepass changeit -file stubs/aliexpress.crt
fi
mkdir -p "$HOME/.pki/nssdb"
[ -f "$HOME/.pki/nssdb/cert9.db" ] || certutil -d sql:"$HOME/.pki/nssdb" -N --empty-password
certutil -d sql:"$HOME/.pki/nssdb" -D -n aliexpress-stand-in 2>/dev/null || true
certutil -d sql:"$HOME/.pki/nssdb" -A -n aliexpress-stand-in -t "C,," -i stubs/aliexpress.crt
grep -q "id.aliexpress.com" /etc/hosts || echo "127.0.0.1 aliexpress.com id.aliexpress.com www.aliexpress.com" >> /etc/hosts

# the AliExpress stand-in
if ! curl -s -o /dev/null --cacert stubs/aliexpress.crt https://aliexpress.com/; then
    nohup java stubs/AliExpressStub.java > stubs/aliexpress.log 2>&1 &
    for i in $(seq 60); do curl -s -o /dev/null --cacert stubs/aliexpress.crt https://aliexpress.com/ && break; sleep 1; done
fi

# chromedriver where Dashboard looks for it, and a sound device where there is no sound card
mkdir -p chromedriver
ln -sf /usr/bin/chromedriver chromedriver/chromedriver.exe
if [ ! -e /dev/snd ] && ! grep -qs "type null" "$HOME/.asoundrc"; then
    echo 'pcm.!default { type null }' >> "$HOME/.asoundrc"
fi
echo "stand-ins ready"
