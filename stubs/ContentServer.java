import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A stand-in for the game's content server, which is not part of this project: it serves the
 * files of a folder (the course and golfer files the jar does not hold) over HTTP on 127.0.0.1,
 * answering GET and HEAD with 200 and the file, and 404 for a missing file.
 *
 *     java stubs/ContentServer.java [port] [folder]      (defaults: 8765, stubs/content)
 */
public final class ContentServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "stubs/content");
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Serving " + folder.getAbsolutePath() + " on http://127.0.0.1:" + port + "/");
            while (true) {
                try (Socket socket = server.accept()) {
                    answer(socket, folder);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
    }

    /** Answers one request and closes the connection. */
    static void answer(Socket socket, File folder) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] request = String.valueOf(in.readLine()).split(" ");
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
        }
        String name = request.length > 1 ? request[1].substring(request[1].lastIndexOf('/') + 1) : "";
        File file = new File(folder, name);
        byte[] body = name.isEmpty() || !file.isFile() ? null : Files.readAllBytes(file.toPath());
        String status = body == null ? "404 Not Found" : "200 OK";
        System.out.println(request[0] + " /" + name + " " + status);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                + (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (body != null && !request[0].equals("HEAD")) {
            out.write(body);
        }
        out.flush();
    }
}
