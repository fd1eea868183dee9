// Stand-in server side: a workspace session's file service, over the machine's files/ folder.
package com.sas.standin;

import com.sas.iom.SAS.IFileService;
import com.sas.iom.SAS.IFileref;
import com.sas.iom.SASIOMDefs.GenericError;
import java.nio.file.Path;
import org.omg.CORBA.StringHolder;

/**
 * Assigns DISK filerefs. A server path such as C:\public\random.xls is files/public/random.xls: the drive
 * is dropped and backslashes become slashes; a path may not lead out of files/.
 */
public class FileService extends ServerObject implements IFileService {
    private int assigned;

    public synchronized IFileref AssignFileref(String name, String engine, String physicalName, String options,
            StringHolder assignedName) throws GenericError {
        if (!"DISK".equalsIgnoreCase(engine)) {
            throw new GenericError("The engine " + engine + " is not served here.");
        }
        Path files = Machine.path("files").normalize();
        String relative = physicalName.replaceFirst("^[A-Za-z]:", "").replace('\\', '/').replaceFirst("^/+", "");
        Path file = files.resolve(relative).normalize();
        if (relative.isEmpty() || !file.startsWith(files) || file.equals(files)) {
            throw new GenericError("The path " + physicalName + " is not a file of this server.");
        }
        assignedName.value = name.isEmpty() ? String.format("#LN%05d", ++assigned) : name;
        return new Fileref(file);
    }
}
