#!/usr/bin/env bash
# Stand-in for the SMTP server, the one outside host MsgSend talks to: GreenMail's standalone
# server (com.icegreen:greenmail-standalone, from Maven Central), not a real mail server.
# SMTP on 3025, SMTPS on 3465, IMAP on 3143, on this machine only; any login is accepted.
# Extra -D options are passed on, e.g.: stubs/greenmail.sh -Dgreenmail.smtps.port=465 -Dgreenmail.smtp.port=25
set -e
V=1.6.15
mvn -B -q dependency:get -Dartifact=com.icegreen:greenmail-standalone:$V
exec java -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled \
	-Dgreenmail.smtp.port=3025 -Dgreenmail.smtps.port=3465 -Dgreenmail.imap.port=3143 "$@" \
	-jar "${HOME}/.m2/repository/com/icegreen/greenmail-standalone/$V/greenmail-standalone-$V.jar"
