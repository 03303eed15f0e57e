package bralazo.logmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 作業ディレクトリの bralazo.properties（任意）の設定
 */
public class BralazoProperty {
    private static final BralazoProperty instance = new BralazoProperty();

    private Properties properties = new Properties();

    private BralazoProperty() {
        try {
            FileInputStream in = new FileInputStream("bralazo.properties");
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // The file is optional; the defaults apply.
        }
    }

    public static BralazoProperty getInstance() {
        return instance;
    }

    /**
     * @return the absolute path, which a file dialog needs
     */
    public String getLogDir() {
        return new File(properties.getProperty("logdir", ".")).getAbsolutePath();
    }

    /**
     * @return the command line that starts the phase detector, before its arguments
     */
    public String getDetectorCommand() {
        return properties.getProperty("detector", "");
    }
}
