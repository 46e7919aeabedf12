package com.lormevio.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the customer-service chat server, which can't be had here. On /gjjadmin/chatroom a
 * user's connect message (type 4) opens a session with new ids; each message that carries that
 * session's ids is answered as the service (source 2) with the ids and the user's text.
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.lormevio.stubs.ChatServer
 */
public class ChatServer extends WebSocketServer {
    public static final String PATH = "/gjjadmin/chatroom";
    private final Map<WebSocket, JsonObject> mSessions = new ConcurrentHashMap<>();

    public ChatServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!PATH.equals(handshake.getResourceDescriptor())) {
            conn.close(1008, "no such path");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        if (message.has("type") && message.get("type").getAsInt() == 4) {
            JsonObject session = new JsonObject();
            session.addProperty("appSessionId", UUID.randomUUID().toString());
            session.addProperty("userSessionId", UUID.randomUUID().toString());
            session.addProperty("sessionId", UUID.randomUUID().toString());
            mSessions.put(conn, session);
            answer(conn, session, "您好，" + message.get("nickname").getAsString() + "，客服为您服务");
            return;
        }
        JsonObject session = mSessions.get(conn);
        if (session != null && session.entrySet().stream().allMatch(
                id -> message.has(id.getKey()) && message.get(id.getKey()).equals(id.getValue()))) {
            answer(conn, session, "收到：" + message.get("content").getAsString());
        }
    }

    private static void answer(WebSocket conn, JsonObject session, String content) {
        JsonObject reply = session.deepCopy();
        reply.addProperty("type", 1);
        reply.addProperty("source", 2);
        reply.addProperty("nickname", "客服");
        reply.addProperty("servicername", "客服");
        reply.addProperty("content", content);
        conn.send(reply.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        mSessions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18092;
        new ChatServer(port).start();
        System.out.println("chat server on ws://127.0.0.1:" + port + PATH);
    }
}
