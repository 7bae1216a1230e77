/*
 * Stand-in for org.tensorflow.lite.Interpreter of TensorFlow Lite (org.tensorflow:tensorflow-lite),
 * whose native library cannot load on this JVM. It runs no neural network. The "model" is a small
 * text file shaped like an SSD-MobileNet detector:
 *   size N                  input is one N x N RGB image, N*N*3 bytes (uint8) in a ByteBuffer
 *   class K R G B T         one detection of class K per line
 * A detection's score is the share of input pixels whose red, green and blue each lie within T of
 * R, G, B; its box is those pixels' bounds (top, left, bottom, right, 0..1). '#' starts a comment.
 * Outputs, as in the SSD post-process: 0 boxes float[1][D][4], 1 classes float[1][D],
 * 2 scores float[1][D], 3 count float[1]; detections sorted by score, at most D (the output size).
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Interpreter {
    private int size;
    private final List<int[]> rules = new ArrayList<>();

    /**
     * Accepts any ByteBuffer, whereas TensorFlow Lite throws IllegalArgumentException for a model
     * buffer that is neither direct nor memory-mapped.
     */
    public Interpreter(ByteBuffer model) {
        ByteBuffer copy = model.duplicate();
        copy.rewind();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f[0].equals("size")) size = Integer.parseInt(f[1]);
            if (f[0].equals("class")) {
                int[] rule = new int[5];
                for (int i = 0; i < 5; i++) rule[i] = Integer.parseInt(f[i + 1]);
                rules.add(rule);
            }
        }
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        ByteBuffer input = ((ByteBuffer) inputs[0]).duplicate();
        input.rewind();
        if (input.remaining() != size * size * 3) {
            throw new IllegalArgumentException("Input has " + input.remaining() + " bytes, the model takes " + size * size * 3);
        }
        List<float[]> found = new ArrayList<>();
        for (int[] rule : rules) {
            int count = 0, top = size, left = size, bottom = 0, right = 0;
            for (int i = 0; i < size * size; i++) {
                int r = input.get(i * 3) & 0xFF, g = input.get(i * 3 + 1) & 0xFF, b = input.get(i * 3 + 2) & 0xFF;
                if (Math.abs(r - rule[1]) <= rule[4] && Math.abs(g - rule[2]) <= rule[4] && Math.abs(b - rule[3]) <= rule[4]) {
                    int x = i % size, y = i / size;
                    count++;
                    top = Math.min(top, y);
                    left = Math.min(left, x);
                    bottom = Math.max(bottom, y + 1);
                    right = Math.max(right, x + 1);
                }
            }
            if (count > 0) {
                found.add(new float[]{rule[0], (float) count / (size * size),
                        (float) top / size, (float) left / size, (float) bottom / size, (float) right / size});
            }
        }
        found.sort((a, b) -> Float.compare(b[1], a[1]));
        float[][][] boxes = (float[][][]) outputs.get(0);
        float[][] classes = (float[][]) outputs.get(1), scores = (float[][]) outputs.get(2);
        int n = Math.min(found.size(), scores[0].length);
        // Only the first n rows are written, so rows past the count keep what the caller left in
        // them; TensorFlow Lite fills every row of each output array.
        for (int i = 0; i < n; i++) {
            float[] d = found.get(i);
            classes[0][i] = d[0];
            scores[0][i] = d[1];
            System.arraycopy(d, 2, boxes[0][i], 0, 4);
        }
        ((float[]) outputs.get(3))[0] = n;
    }

    /**
     * Later runs here just find no detections, whereas TensorFlow Lite throws
     * IllegalStateException once closed.
     */
    public void close() {
        rules.clear();
    }
}
