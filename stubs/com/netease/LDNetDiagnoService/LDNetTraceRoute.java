// Stand-in for the outside traceroute library: traces with ping, raising the TTL until the host answers.
package com.netease.LDNetDiagnoService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LDNetTraceRoute {

    private static final int MAX_HOPS = 30;
    private static final Pattern HOP = Pattern.compile("[Ff]rom (.+?)(?::| icmp_seq)");
    private static final LDNetTraceRoute INSTANCE = new LDNetTraceRoute();

    private LDNetTraceRouteListener listener;

    public static LDNetTraceRoute getInstance() {
        return INSTANCE;
    }

    public void initListenter(LDNetTraceRouteListener listener) {
        this.listener = listener;
    }

    public void startTraceRoute(String host) {
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            String output = ping(ttl, host);
            Matcher hop = HOP.matcher(output);
            listener.OnNetTraceUpdated(ttl + "\t" + (hop.find() ? hop.group(1) : "*") + "\n");
            if (output.contains("bytes from")) {
                break;
            }
        }
        listener.OnNetTraceFinished();
    }

    private static String ping(int ttl, String host) {
        try {
            Process process = new ProcessBuilder("ping", "-c", "1", "-t", String.valueOf(ttl), "-W", "1", host)
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return output;
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }

    public interface LDNetTraceRouteListener {

        void OnNetTraceUpdated(String tracelogInfo);

        void OnNetTraceFinished();
    }
}
