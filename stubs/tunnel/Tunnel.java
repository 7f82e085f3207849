// Stand-in for the SSH tunnel to a remote branch's bridge, run by maketunnel. No SSH is used: the
// local port of the forward spec "localPort:remoteServer:remotePort" is forwarded straight to
// remoteServer:remotePort, and the tunnel asked for is written to the tunnel log once it listens.
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Tunnel
{
    public static void main(String[] pArgs) throws Exception
    {
        String[] spec = pArgs[0].split(":");
        ServerSocket listener = new ServerSocket(Integer.parseInt(spec[0]), 50, InetAddress.getLoopbackAddress());
        try (FileWriter log = new FileWriter(System.getenv().getOrDefault("TMPDIR", "/tmp") + "/torravio-tunnel.log", true))
        {
            log.write("open " + pArgs[0] + " " + pArgs[1] + "\n");
        }
        while (true)
        {
            Socket client = listener.accept();
            Socket server = new Socket(spec[1], Integer.parseInt(spec[2]));
            pipe(client, server);
            pipe(server, client);
        }
    }

    /** Copies what one side sends to the other until either closes. */
    private static void pipe(Socket pFrom, Socket pTo)
    {
        new Thread(() -> {
            try (InputStream in = pFrom.getInputStream(); OutputStream out = pTo.getOutputStream())
            {
                in.transferTo(out);
            }
            catch (Exception e)
            {
            }
        }).start();
    }
}
