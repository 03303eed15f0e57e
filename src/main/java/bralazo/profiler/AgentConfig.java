/*
 * Extends ProfilerConfig with two outputs for the bralazo agent: an XML settings file written next
 * to the saved configuration file, and the java command line that runs a target program under the
 * agent. saveAs writes the base configuration first and writes the XML only if that succeeds. The
 * XML path and the -javaagent argument both come from the configuration file's absolute path plus
 * ".xml", so toCommandLine points the agent at the file saveAsXML writes. With no configuration
 * file set, saveAsXML returns false and toCommandLine returns an empty string.
 */
package bralazo.profiler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * bralazo-agentの起動に必要なパラメータ群を記録・保持するクラス
 * 
 * bralazo-agentによるプロファイリングのためにプロファイリング対象Java処理系に与えるVM引数としてのコマンドライン文字列の生成などができる
 */
public class AgentConfig extends ProfilerConfig {
    /**
     * コンストラクタ
     */
    public AgentConfig() {
        // A bare file name, so getBytecodeLibraryPath looks for javassist.jar relative to the
        // working directory until a path with a directory part is set.
        this.setProfilerPath("bralazo-agent.jar");
    }

    public AgentConfig(File config) throws IOException {
        super(config);
    }

    /**
     * 設定をファイルへ保存し，続けてXML形式の設定ファイルも保存する
     */
    public boolean saveAs(File config) {
        // Short-circuits: when the base save fails, the XML file is not written and false is
        // returned.
        if (super.saveAs(config))
            return saveAsXML();
        else
            return false;
    }

    public boolean saveAsXML() {
        if (getConfigFile() == null)
            return false;

        // For a configuration at /work/a.conf the XML goes to /work/a.conf.xml, the same path
        // toCommandLine passes to the agent.
        File xmlConfig = new File(getConfigFile().getAbsolutePath() + ".xml");
        return saveAsXML(xmlConfig);
    }

    private boolean saveAsXML(File xmlConfigFile) {
        try {
            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbfactory.newDocumentBuilder();
            Document xml = builder.newDocument();

            Element rootNode = xml.createElement("DamidaSetting");
            xml.appendChild(rootNode);

            // Outputタグ内の文
            Element outputNode = xml.createElement("Output");
            Element outputStyleNode = xml.createElement("OutputStyle");
            outputStyleNode.setAttribute("type", "txt");
            outputStyleNode.setAttribute("serialize", "on");
            outputNode.appendChild(outputStyleNode);
            rootNode.appendChild(outputNode);

            // Permissionタグ内の文
            Element permissionNode = xml.createElement("Permission");
            Element permissionPatternNode = xml.createElement("PermissionPattern");
            permissionPatternNode.setAttribute("log", "not");
            permissionNode.appendChild(permissionPatternNode);

            // Adds one Class element per package filter, in array order, inside the not-logged
            // pattern; with no filters the pattern holds only the four wildcard elements below.
            for (int i = 0; i < getPackageFilters().length; i++) {
                Element packageNameNode = xml.createElement("Class");
                packageNameNode.setAttribute("name", getPackageFilters()[i]);
                permissionPatternNode.appendChild(packageNameNode);
            }

            Element constructors = xml.createElement("ConstructorCallee");
            constructors.setAttribute("log", "cancel");
            constructors.setAttribute("name", "*");
            permissionPatternNode.appendChild(constructors);

            Element methods = xml.createElement("MethodCallee");
            methods.setAttribute("log", "cancel");
            methods.setAttribute("name", "*");
            permissionPatternNode.appendChild(methods);

            Element fieldReads = xml.createElement("FieldReader");
            fieldReads.setAttribute("log", "cancel");
            fieldReads.setAttribute("name", "*");
            permissionPatternNode.appendChild(fieldReads);

            Element fieldWrites = xml.createElement("FieldWriter");
            fieldWrites.setAttribute("log", "cancel");
            fieldWrites.setAttribute("name", "*");
            permissionPatternNode.appendChild(fieldWrites);

            rootNode.appendChild(permissionNode);

            TransformerFactory tfactory = TransformerFactory.newInstance();
            //4スペースでインデント
            tfactory.setAttribute("indent-number", 4);
            Transformer transformer = tfactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");

            // Writes in the encoding named by file.encoding; the finally block closes the writer,
            // and with it the underlying stream, even when transform throws.
            FileOutputStream outfile = new FileOutputStream(xmlConfigFile);
            OutputStreamWriter foutfile = new OutputStreamWriter(outfile, System.getProperty("file.encoding"));
            BufferedWriter writer = new BufferedWriter(foutfile);
            try {
                transformer.transform(new DOMSource(xml), new StreamResult(writer));
            } finally {
                writer.close();
            }
        } catch (UnsupportedEncodingException e) {
            // Each listed failure, from parser setup to writing, is reported as false rather than
            // thrown.
            return false;
        } catch (FileNotFoundException e) {
            return false;
        } catch (ParserConfigurationException e) {
            return false;
        } catch (TransformerConfigurationException e) {
            return false;
        } catch (TransformerException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * bralazo-agentを用いて対象プログラムを起動するためのJavaコマンド文字列を生成する
     * 
     * @return java commandを組み立てるための文字列
     */
    public String toCommandLine() {
        if (getConfigFile() == null)
            return "";

        final StringBuilder builder = new StringBuilder();
        builder.append(getJavaCommand());
        builder.append(" ");

        // The -classpath option is emitted only for a non-empty class path, with each entry quoted
        // and entries joined by the platform path separator, ':' on Unix and ';' on Windows.
        if (getClassPath().length > 0) {
            builder.append("-classpath ");
            for (int i = 0; i < getClassPath().length; i++) {
                if (i > 0)
                    builder.append(File.pathSeparator);
                builder.append(quote(getClassPath()[i]));
            }
            builder.append(" ");
        }

        builder.append(getJvmArgs());
        builder.append(" ");

        // Appends the javassist.jar found beside the agent jar to the boot class path.
        builder.append("-Xbootclasspath/a:");
        builder.append(quote(getBytecodeLibraryPath()));
        builder.append(" ");

        builder.append("-javaagent:");
        builder.append(quote(getProfilerPath()));
        builder.append("=");
        // Agent argument format is xml,logdir/,bralazo, e.g.
        // "-javaagent:"dir/bralazo-agent.jar"="dir/a.conf.xml","logs/",bralazo". Paths are quoted,
        // and the trailing separator is always appended to the log directory.
        builder.append(quote(getConfigFile().getAbsolutePath() + ".xml"));
        builder.append(",");
        builder.append(quote(getLogfileDirectory() + File.separator));
        builder.append(",");
        builder.append("bralazo");
        builder.append(" ");

        // Fixed options follow the agent argument, and the main class and program arguments come
        // last, so everything after the main class reaches the target program rather than the JVM.
        builder.append("-Xdebug -Djava.compiler=NONE");
        builder.append(" ");

        builder.append(getMainClass());
        builder.append(" ");

        builder.append(getProgramArgs());

        return builder.toString();
    }

    /**
     * プロファイリングに必要なバイトコード操作ライブラリへのパスを帰す。
     * 
     * @return バイトコード操作ライブラリへのパス
     */
    public String getBytecodeLibraryPath() {
        // Looks in the agent jar's directory: profiler path /opt/b/bralazo-agent.jar gives
        // /opt/b/javassist.jar, while a path with no directory part makes getParent null and the
        // result resolves against the working directory.
        File f = new File(new File(getProfilerPath()).getParent(), "javassist.jar");
        return f.getAbsolutePath();
    }
}
