-- Test XMPP server for service.ClientConServer, started by stubs/xmpp (prosody --config stubs/prosody.cfg.lua -F).
-- Smack 3.2.1 takes the host it connects to (torsavio.xmpp = 127.0.0.1) as the service name, hence the VirtualHost.
-- No certificates and no mod_tls: the client logs in with SASL PLAIN over the plain stream.
run_as_root = true
pidfile = "/tmp/torsavio-xmpp/prosody.pid"
data_path = "/tmp/torsavio-xmpp/data"
log = { info = "/tmp/torsavio-xmpp/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
certificates = "/tmp/torsavio-xmpp"

VirtualHost "127.0.0.1"
