/*
 * Cuts a time range out of an MP4 with mp4parser. It reads every track and snaps the start and end
 * to the sync sample times of the one track that has them. It then maps those times to sample
 * indexes in each track and writes the cropped tracks as a new file at destination.
 * adjustToSyncSample builds the sync sample times that trimVideo snaps to.
 */
package ir.briravik.controller.fieldorganizer.video;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class VideoTrimmer {
    public static void trimVideo(File source, File destination, int startMillis, int endMillis) throws IOException {
        String path = source.getPath();
        FileDataSourceImpl dataSource = new FileDataSourceImpl(new File(path));
        Movie movie = MovieCreator.build(dataSource);
        List<Track> tracks = movie.getTracks();
        // The original tracks stay in a local list and the movie is emptied, so only cropped
        // copies are added back.
        movie.setTracks(new LinkedList<>());
        double startTime = startMillis / 1000;
        double endTime = endMillis / 1000;
        boolean timeCorrected = false;
        // Align the cut points with the sync samples of the track that has them
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                // More than one track with sync samples is rejected, since the times may be
                // snapped only once.
                if (timeCorrected) {
                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
                // Start snaps to the sync time at or before it; end snaps to the first sync time
                // after it.
                startTime = adjustToSyncSample(track, startTime, false);
                endTime = adjustToSyncSample(track, endTime, true);
                timeCorrected = true;
            }
        }
        for (Track track : tracks) {
            long currentSample = 0;
            double currentTime = 0.0d;
            double lastTime = -1.0d;
            long startSample = -1;
            long endSample = -1;
            // Both indexes end as the last sample starting at or before their time: with 0.5 s
            // samples and startTime 1.0, sample 2, which starts at 1.0, becomes startSample.
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];
                // The currentTime > lastTime test skips a sample that starts at the same time as
                // the one before, such as after a zero-length sample, so the earlier index wins.
                if (currentTime > lastTime && currentTime <= startTime) {
                    startSample = currentSample;
                }
                if (currentTime > lastTime && currentTime <= endTime) {
                    endSample = currentSample;
                }
                lastTime = currentTime;
                currentTime = ((double) delta / track.getTrackMetaData().getTimescale()) + currentTime;
                currentSample++;
            }
            // An index left at -1, when no sample qualifies, goes to CroppedTrack unchanged.
            movie.addTrack(new CroppedTrack(track, startSample, endSample));
        }
        Container container = new DefaultMp4Builder().build(movie);
        // Any existing destination file is overwritten from the start by the output stream.
        if (!destination.exists()) {
            destination.createNewFile();
        }
        // The nested finally blocks close the output stream and then the source, even if writing
        // fails.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(destination);
            try {
                FileChannel channel = fileOutputStream.getChannel();
                container.writeContainer(channel);
                channel.close();
            } finally {
                fileOutputStream.close();
            }
        } finally {
            dataSource.close();
        }
    }

    // Returns the sync sample time at or before the given time, or the next one when forward is set
    private static double adjustToSyncSample(Track track, double time, boolean forward) {
        // The search treats sync sample numbers as sorted and 1-based, so sample + 1 is looked up,
        // and the found index fixes where that sample's start time goes in syncTimes.
        double[] syncTimes = new double[track.getSyncSamples().length];
        long sample = 0;
        double currentTime = 0.0d;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];
            if (Arrays.binarySearch(track.getSyncSamples(), sample + 1) >= 0) {
                syncTimes[Arrays.binarySearch(track.getSyncSamples(), sample + 1)] = currentTime;
            }
            currentTime += ((double) delta) / track.getTrackMetaData().getTimescale();
            sample++;
        }
        // previous starts at 0, so a backward snap before the first sync time gives 0. With sync
        // times 0, 2 and 4 and time 3, backward gives 2 and forward gives 4; at time 5 no time is
        // larger, so both give 4.
        double previous = 0.0d;
        for (double syncTime : syncTimes) {
            if (syncTime > time) {
                if (!forward) {
                    syncTime = previous;
                }
                return syncTime;
            }
            previous = syncTime;
        }
        return syncTimes[syncTimes.length - 1];
    }
}
