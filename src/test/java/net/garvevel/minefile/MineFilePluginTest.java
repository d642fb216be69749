/*
 * Drives the plug-in end to end: each test starts a Run, which runs a Server on its own thread,
 * types console lines into a pipe and polls the captured output for an expected phrase. Before
 * each test the server folder loses world.dat, the config file and the MineFile folder, so only a
 * world saved by the test's own earlier Run carries over, as aRestartGoesOnAfterTheStoredFiles
 * needs. The tests then read wool colours straight from the world through Util to check the byte
 * layout, the metadata records and the per-tick placement limit.
 */
package net.garvevel.minefile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the plug-in on the stand-in server, whose folder is the working
 * directory that the build sets: target/server-1.21.
 */
class MineFilePluginTest {
    /** The stand-in server on its own thread, with its console and output. */
    private static final class Run implements AutoCloseable {
        /**
         * Lines written here reach the server as console input through the PipedReader; closing it
         * gives the server's reader end of input, which stops the server and saves its world.
         */
        private final PipedWriter console = new PipedWriter();
        /**
         * Everything the server writes to its PrintStream piles up here; type and await read from
         * an offset, so earlier output cannot satisfy a later wait.
         */
        private final ByteArrayOutputStream seen = new ByteArrayOutputStream();
        private final Server server;
        private final Thread thread;

        Run() throws IOException {
            server = new Server(new BufferedReader(new PipedReader(console)),
                    new PrintStream(seen, true));
            // The server loop blocks until stop or end of input, so it runs off the test thread;
            // an exception there ends only that thread, and the test then fails on a timed-out
            // await.
            thread = Thread.ofPlatform().start(() -> {
                try {
                    server.run();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }

        /**
         * Server.getWorlds lists exactly one world, so this is the world the commands act on.
         */
        World world() {
            return server.getWorlds().getFirst();
        }

        /** @return the output from the typed line on, once it holds text */
        String type(String line, String text) throws Exception {
            // Output size taken before writing, so the returned text starts at this command's
            // answers, though output still pending from earlier commands can also appear in it.
            int from = seen.size();
            console.write(line + "\n");
            console.flush();
            return await(from, text);
        }

        String await(int from, String text) throws InterruptedException {
            // Polls every 20 ms up to 3000 times, about a minute, before failing with the whole
            // output.
            for (int i = 0; i < 3000; i++) {
                String output = seen.toString().substring(from);
                if (output.contains(text)) {
                    return output;
                }
                Thread.sleep(20);
            }
            // fail always throws; its generic return type only lets it stand as the String result.
            return fail("no \"" + text + "\" in: " + seen);
        }

        @Override
        public void close() throws Exception {
            // Closing ends the server's input, so it stops after the tasks already queued; join
            // waits for onDisable and the world save, so world.dat is there for the next Run.
            console.close();
            thread.join();
        }
    }

    @BeforeEach
    void newServerFolder() throws IOException {
        // Each test starts with no saved world and no config file; input files the tests write
        // into the folder are simply overwritten.
        Files.deleteIfExists(Path.of("world.dat"));
        Files.deleteIfExists(Path.of("minefile-config.yml"));
        if (Files.exists(Path.of("MineFile"))) {
            // Reverse order puts children before their folders, since File.delete fails on a
            // folder that is not empty.
            try (Stream<Path> files = Files.walk(Path.of("MineFile"))) {
                files.sorted(Comparator.reverseOrder())
                        .map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Colour 0-15 of the wool at location, or a negative value for any other block, as UtilTest
     * checks for air.
     */
    private static int colour(World world, Location location) {
        return Util.getColourFromWoolBlock(world.getBlockData(location));
    }

    /** Decodes the metadata records, two wool blocks a character. */
    private static String metadata(World world) {
        StringBuilder records = new StringBuilder();
        // Even index i holds the low nibble and i + 1 the high one: colours 8 and 6 give (char) (8
        // | 6 << 4) = 0x68 = 'h'. The first non-wool block at an even index ends the records.
        for (long i = 0; ; i += 2) {
            int low = colour(world, Util.getMetaPosFromIndex(i, world));
            if (low < 0) {
                return records.toString();
            }
            records.append((char) (low | colour(world,
                    Util.getMetaPosFromIndex(i + 1, world)) << 4));
        }
    }

    /**
     * Reading writes the file to MineFile/<name> under the server folder; the message must name
     * that absolute path and its bytes must equal the input file's.
     */
    private static void assertReadBack(Run run, String name)
            throws Exception {
        Path saved = Path.of("MineFile", name).toAbsolutePath();
        assertTrue(run.type("file read " + name, "File saved to")
                .contains("File saved to " + saved));
        assertArrayEquals(Files.readAllBytes(Path.of(name)),
                Files.readAllBytes(saved));
    }

    @Test
    void startTakesBlockUpdatesPerTickFromTheConfig() throws Exception {
        try (Run run = new Run()) {
            // With no config file the first start must report 2000.
            run.await(0, "updates per tick: 2000");
        }
        Files.writeString(Path.of("minefile-config.yml"),
                "blockUpdatesPerTick: 500\n");
        // 1000 bytes become 2000 wool blocks, two a byte, so at 500 a tick the write spans at
        // least four ticks.
        Files.write(Path.of("zeros.bin"), new byte[1000]);
        try (Run run = new Run()) {
            run.await(0, "updates per tick: 500");
            World world = run.world();
            List<Integer> placed = new CopyOnWriteArrayList<>();
            // Samples the first 2000 block indices once a tick from delay 0; the list is
            // copy-on-write because the test thread reads it while the tick thread appends.
            new BukkitRunnable() {
                @Override
                public void run() {
                    int count = 0;
                    for (long i = 0; i < 2000; i++) {
                        if (colour(world,
                                Util.getBlockPosFromIndex(i, world)) >= 0) {
                            count++;
                        }
                    }
                    placed.add(count);
                }
            }.runTaskTimer(null, 0, 1);
            run.type("file write zeros.bin", "Task completed.");
            // No two consecutive samples may differ by more than the configured 500.
            for (int i = 1; i < placed.size(); i++) {
                assertTrue(placed.get(i) - placed.get(i - 1) <= 500,
                        "blocks a tick: " + placed);
            }
            assertEquals(2000, placed.getLast());
        }
    }

    @Test
    void writeStoresBytesAsWoolAndAppendsItsRecord() throws Exception {
        // 65536 bytes cycle through 0-255 256 times, so every byte value occurs.
        byte[] data = new byte[256 * 256];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Files.write(Path.of("all.bin"), data);
        Files.writeString(Path.of("hi.txt"), "hi");
        try (Run run = new Run()) {
            // hi.txt goes first so all.bin does not start at index 0; the second line also checks
            // that a leading slash is accepted.
            run.type("file write hi.txt", "Task completed.");
            String seen = run.type("/file write all.bin", "Task completed.");
            World world = run.world();
            // hi.txt's 2 bytes take blocks 0-3 and index 4 stays free, so all.bin starts at 5, as
            // its record below says.
            long start = 2 * 2 + 1;
            // Byte i is stored low nibble first: i = 0xA7 gives colour 7 at start + 2i and 10 at
            // start + 2i + 1.
            for (int i = 0; i < data.length; i++) {
                assertEquals(i & 0x0F, colour(world,
                        Util.getBlockPosFromIndex(start + 2L * i, world)));
                assertEquals((i >> 4) & 0x0F, colour(world,
                        Util.getBlockPosFromIndex(start + 2L * i + 1, world)));
            }
            // Each record reads name*size*x*y*z* with the position of the file's first block;
            // index 5 lies at 5,-64,0.
            assertEquals("hi.txt*2*0*-64*0*all.bin*65536*5*-64*0*",
                    metadata(world));
            List<Integer> shown = new ArrayList<>();
            // Collects the percentages of the progress titles, which the boss bar prints as a line
            // on each change.
            Matcher title = Pattern.compile("Reading file\\.\\.\\. (\\d+)%")
                    .matcher(seen);
            while (title.find()) {
                shown.add(Integer.parseInt(title.group(1)));
            }
            // More than one title must appear and the percentages must strictly rise, since
            // sorting and removing duplicates may not alter the list.
            assertTrue(shown.size() > 1 && shown.equals(
                    shown.stream().sorted().distinct().toList()),
                    "bar: " + shown);
            run.type("file write missing.bin", "File does not exist");
        }
    }

    @Test
    void readRebuildsEachStoredFileInTheServerFolder() throws Exception {
        byte[] data = new byte[3000];
        // A fixed seed gives the same varied bytes on every run.
        new Random(7).nextBytes(data);
        Files.write(Path.of("random.bin"), data);
        Files.writeString(Path.of("note.txt"), "a note\n");
        try (Run run = new Run()) {
            run.type("file write random.bin", "Task completed.");
            run.type("file write note.txt", "Task completed.");
            assertReadBack(run, "note.txt");
            assertReadBack(run, "random.bin");
            run.type("file read missing.bin", "File does not exist");
        }
    }

    @Test
    void aRestartGoesOnAfterTheStoredFiles() throws Exception {
        // two chunks, which the restarted server has not loaded
        Files.write(Path.of("before.bin"), new byte[50000]);
        Files.writeString(Path.of("after.txt"), "stored after the start");
        // 50000 bytes take 100000 blocks, beyond one chunk's 16 * 16 * 384 = 98304, so the file
        // ends in a second chunk; closing this Run saves them to world.dat.
        try (Run run = new Run()) {
            run.type("file write before.bin", "Task completed.");
        }
        // This server starts from the saved world.dat with no chunk loaded, and must find
        // before.bin and place after.txt after it.
        try (Run run = new Run()) {
            assertReadBack(run, "before.bin");
            run.type("file write after.txt", "Task completed.");
            // after.txt is 22 bytes; its start 17,-58,10 is index 98304 + 1 + 10 * 16 + 6 * 256 =
            // 100001, one past before.bin's last block 99999 and the free index.
            assertEquals("before.bin*50000*0*-64*0*after.txt*22*17*-58*10*",
                    metadata(run.world()));
            assertReadBack(run, "after.txt");
        }
    }
}
