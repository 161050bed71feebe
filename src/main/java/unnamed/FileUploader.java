package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zennorex.active.shield.setup.ServerPreferences;

/**
 * Uploads a local file to the management server, as remoteFolder/remoteName under its API URL.
 */
public class FileUploader {

    /**
     * Returns true when the store accepted the file. A missing file or a failed request is logged
     * and gives false.
     */
    public static boolean upload(String remoteFolder, String localPath, String remoteName) {
        String apiUrl = ServerPreferences.getApiUrl(AppInitializer.getApplication());
        if (localPath == null || apiUrl == null) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + remoteFolder + "/" + remoteName).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            InputStream in = new FileInputStream(localPath);
            OutputStream out = connection.getOutputStream();
            try {
                FileUtil.copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            Logger.debug("FileUploader", remoteName + " uploaded: " + status);
            return status == 200 || status == 201;
        } catch (IOException e) {
            Logger.error("FileUploader", "upload of " + localPath + " failed", e);
            return false;
        }
    }
}
