#!/usr/bin/env bash
# Starts the stand-in SMS gateway (stubs/src/main/java/top/doudou/stubs/SmsGateway.java, a stand-in
# for the Aliyun and Tencent SMS servers) in the background on 127.0.0.1:$SMS_GATEWAY_PORT (default
# 18091). On its first start it makes its keystore and truststore with keytool in stubs/target/gateway/.
# Source it (". stubs/gateway.sh"); it leaves SMS_GATEWAY_PID, exports HTTP_PROXY (read by the Aliyun
# SDK) and sets the array SMS_GATEWAY_OPTS: the JVM options for the Tencent SDK (https.proxyHost,
# https.proxyPort, javax.net.ssl.trustStore).
sms_gateway_dir="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
sms_gateway_src="$sms_gateway_dir/src/main/java/top/doudou/stubs/SmsGateway.java"
sms_gateway_out="$sms_gateway_dir/target/gateway"
SMS_GATEWAY_PORT="${SMS_GATEWAY_PORT:-18091}"
if [ ! "$sms_gateway_out/top/doudou/stubs/SmsGateway.class" -nt "$sms_gateway_src" ]; then
  mkdir -p "$sms_gateway_out" && javac -d "$sms_gateway_out" "$sms_gateway_src"
fi
java -cp "$sms_gateway_out" top.doudou.stubs.SmsGateway "$SMS_GATEWAY_PORT" "$sms_gateway_out" \
  > "$sms_gateway_out/gateway.log" 2>&1 &
SMS_GATEWAY_PID=$!
for _ in $(seq 100); do
  grep -q "sms gateway on" "$sms_gateway_out/gateway.log" && break
  kill -0 "$SMS_GATEWAY_PID" 2>/dev/null || { cat "$sms_gateway_out/gateway.log" >&2; return 1 2>/dev/null || exit 1; }
  sleep 0.1
done
export HTTP_PROXY="http://127.0.0.1:$SMS_GATEWAY_PORT"
SMS_GATEWAY_OPTS=(-Dhttps.proxyHost=127.0.0.1 "-Dhttps.proxyPort=$SMS_GATEWAY_PORT"
  "-Djavax.net.ssl.trustStore=$sms_gateway_out/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit)
