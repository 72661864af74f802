// Stand-in for the referral service that InstallReferrerReceiver posts to, for runs on this
// machine: an HTTP server on 127.0.0.1 that counts the referrals it receives by payload and answers
// with the payload and its count.
package com.standin.referral;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferralServer {
    public final HttpServer server;
    public final Map<String, Integer> referrals = new HashMap<>();
    public String lastBody;

    public ReferralServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/InstallReferrer/GiveLinkFulfillment.php", this::answer);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/InstallReferrer/GiveLinkFulfillment.php?";
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        lastBody = Utility.readAll(exchange.getRequestBody());
        String payload = "";
        for (String pair : lastBody.split("&"))
            if (pair.startsWith("payload="))
                payload = URLDecoder.decode(pair.substring("payload=".length()), "UTF-8");
        int count = referrals.merge(payload, 1, Integer::sum);
        byte[] answer = ("{\"payload\":\"" + payload + "\",\"referrals\":" + count + "}").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    public void stop() {
        server.stop(1);
    }
}
