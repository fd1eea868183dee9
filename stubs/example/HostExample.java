// Stand-in host program example: does the host's part for an asynchronous stored process run.
import com.calmetix.sas.MetadataServer;
import com.calmetix.sas.ResultFile;
import com.calmetix.sas.StoredProcess;

/**
 * Loads the host's native side, which prints each status change itself, runs a stored process
 * asynchronously and prints its results. Arguments: [results folder] [stored process id].
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        String folder = args.length > 0 ? args[0] : "target/host-example";
        String id = args.length > 1 ? args[1] : "A5ZUJO1F.B700000C";
        int pid = (int) ProcessHandle.current().pid();

        System.loadLibrary("natives");

        MetadataServer oms = MetadataServer.Connect("devserver.example", 8561, "sasdemo", "<password>", "DefaultAuth");
        oms.setDefaultRepository("foundation");
        StoredProcess stp = null;
        try {
            stp = StoredProcess.Create(id, oms);
            stp.setParameterValue("name", "host example");
            System.out.println("HostExample:  BeginExecute status:  " + stp.BeginExecute(folder, pid, true));
            int status = stp.EndExecute(60000);
            System.out.println("HostExample:  EndExecute status:  " + status);
            System.out.println(stp.getSASLog());
            ResultFile main = stp.getMainResultFile();
            if (main != null) {
                System.out.println("HostExample:  Main output file:  " + main.getFilename() + ", " + main.getMIMEType());
            }
        }
        finally {
            if (stp != null) {
                System.out.println("HostExample:  Dispose status:  " + stp.Dispose());
            }
            oms.Disconnect();
        }
    }
}
