#!/bin/sh
# Stands in, on this machine, for AFS and the anonymous FTP account; run as root, safe to run again:
# the fs stand-in as /usr/afsws/bin/fs, a tmpfs named AFS on /afs (so that `mount -v` shows
# `AFS on /afs ...`), and the account ftp with home /afs/example.org/ftp.
set -e
home=/afs/example.org/ftp
install -D -m 755 "$(dirname "$0")/afsws/bin/fs" /usr/afsws/bin/fs
mkdir -p /afs
mountpoint -q /afs || mount -t tmpfs AFS /afs
if ! id ftp >/dev/null 2>&1; then
    useradd -d $home -s /usr/sbin/nologin ftp
elif [ "$(getent passwd ftp | cut -d: -f6)" != $home ]; then
    usermod -d $home ftp
fi
mkdir -p $home
