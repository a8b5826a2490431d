/*
 * Stand-in for the Android FFmpeg library (no Android build of it runs here): execute hands the
 * arguments to this machine's ffmpeg (Debian package ffmpeg) and answers its exit code, 0 being
 * success.
 */
package com.arthenica.mobileffmpeg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            return new ProcessBuilder(command).inheritIO().start().waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
}
