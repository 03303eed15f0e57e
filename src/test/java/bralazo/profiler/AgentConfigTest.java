/*
 * Tests that an AgentConfig saved to a file reloads with the same package filters and command
 * line, and that this command line really runs the stub PhaseDetector under the stub agent jar and
 * writes a trace. The second test covers a config with no settings file and no class path: an
 * empty command line, failed saves, and no -classpath option.
 */
package bralazo.profiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bralazo.ViewerTest;
import bralazo.logmanager.Logger;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgentConfigTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void savedSettingsLoadAndProfileAProgram() throws Exception {
        String log = ViewerTest.file(dir.getRoot(), "a.log", "1\tA.a\n");
        // The space in the folder name checks that paths are quoted, as the -javaagent assertion
        // below expects.
        File root = dir.newFolder("a b");
        // The agent jar goes next to javassist.jar because the agent's transformer uses Javassist
        // when the program runs below.
        for (String jar : new String[] {"bralazo-agent.jar", "javassist.jar"})
            Files.copy(new File("stubs/target", jar).toPath(), new File(root, jar).toPath());
        AgentConfig config = new AgentConfig();
        config.setClassPath(new String[] {new File("stubs/target/classes").getAbsolutePath()});
        config.setMainClass("stub.PhaseDetector");
        config.setProgramArgs(log);
        config.setLogfileDirectory(root + "/logs");
        config.setPackageFilters(new String[] {"org.x", "org.y"});
        config.setProfilerPath(new File(root, "bralazo-agent.jar").getPath());
        File file = new File(root, "a.conf");
        assertTrue(config.saveAs(file));
        // saveAs also writes a file named after the config file with ".xml" appended, and each
        // package filter becomes a Class element there.
        assertTrue(new String(Files.readAllBytes(new File(file + ".xml").toPath())).contains("<Class name=\"org.x\"/>"));

        AgentConfig loaded = new AgentConfig(file);
        assertEquals(file, loaded.getConfigFile());
        assertArrayEquals(config.getPackageFilters(), loaded.getPackageFilters());
        assertEquals(config.toCommandLine(), loaded.toCommandLine());
        // The agent argument is the XML path, the log directory with a trailing slash, and the
        // name bralazo, which is why the trace files are logs/bralazo.log and logs/bralazo.thread.
        assertTrue(loaded.toCommandLine().contains("-javaagent:\"" + config.getProfilerPath() + "\"=\"" + file.getAbsolutePath()
                + ".xml\",\"" + root + "/logs/\",bralazo "));

        // The command runs through sh -c so that a shell parses its quoting; an exit code of 0
        // means the traced program finished.
        assertEquals(0, Logger.getInstance().run(Arrays.asList("sh", "-c", loaded.toCommandLine())));
        String trace = new String(Files.readAllBytes(new File(root, "logs/bralazo.log").toPath()));
        assertTrue(trace.startsWith("1\tstub.PhaseDetector.main\n"));
        assertEquals("1\tmain\n", new String(Files.readAllBytes(new File(root, "logs/bralazo.thread").toPath())));
    }

    @Test
    public void withoutASettingsFileOrAClassPath() throws Exception {
        AgentConfig config = new AgentConfig();
        assertEquals("", config.toCommandLine());
        assertFalse(config.saveAsXML());
        // A save into a missing directory fails and still leaves no config file set.
        assertFalse(config.saveAs(new File(dir.getRoot(), "no/such/dir/a.conf")));
        assertNull(config.getConfigFile());

        config.setMainClass("Main");
        // With only a main class set, saving succeeds and the command line leaves out -classpath.
        assertTrue(config.saveAs(dir.newFile("a.conf")));
        assertFalse(config.toCommandLine().contains("-classpath"));
        // Loading an empty settings file gives an empty class path array, not null.
        assertEquals(0, new AgentConfig(dir.newFile("empty.conf")).getClassPath().length);
    }
}
