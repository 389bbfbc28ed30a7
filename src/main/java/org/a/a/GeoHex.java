package org.a.a;

/**
 * GeoHex v3: the hexagonal grid over the Web Mercator plane that the geo module names zones with.
 * A zone of level n has a code of n + 2 characters (two letters, then base-9 digits), a centre
 * and integer grid coordinates x and y; zones at the same level whose x and y differ as in
 * {@code GeoHexCalculatorImpl.areAdjacent} are neighbours. Only what the SDK calls is here.
 */
public final class GeoHex {

    private static final String KEY = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /** Half the circumference of the Web Mercator plane, in metres. */
    private static final double BASE = 20037508.34;
    private static final double K = Math.tan(Math.PI * 30.0 / 180.0);
    private static final int MAX_LEVEL = 15;

    /** One zone of the grid. */
    public static final class Cell {
        public final String zoneId;
        public final int level;
        public final double latitude;
        public final double longitude;
        public final long x;
        public final long y;

        Cell(String zoneId, int level, double latitude, double longitude, long x, long y) {
            this.zoneId = zoneId;
            this.level = level;
            this.latitude = latitude;
            this.longitude = longitude;
            this.x = x;
            this.y = y;
        }
    }

    private GeoHex() {
    }

    /**
     * The zone of the given level that holds the location.
     *
     * @throws IllegalArgumentException for a level outside 0 to 15 or a latitude outside -90 to 90.
     */
    public static Cell getZoneByLocation(double latitude, double longitude, int level) {
        if (level < 0 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("level must be 0 to " + MAX_LEVEL + ": " + level);
        }
        if (latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException("latitude must be -90 to 90: " + latitude);
        }
        double size = hexSize(level);
        double unitX = 6 * size;
        double unitY = 6 * size * K;
        double mercX = longitude * BASE / 180;
        double mercY = Math.log(Math.tan((90 + latitude) * Math.PI / 360)) / (Math.PI / 180) * BASE / 180;

        double posX = (mercX + mercY / K) / unitX;
        double posY = (mercY - K * mercX) / unitY;
        double x0 = Math.floor(posX);
        double y0 = Math.floor(posY);
        double xq = posX - x0;
        double yq = posY - y0;
        long x = Math.round(posX);
        long y = Math.round(posY);

        // Which of the hexagons around the rhombus (x0, y0) holds the point.
        if (yq > -xq + 1) {
            if (yq < 2 * xq && yq > 0.5 * xq) {
                x = (long) x0 + 1;
                y = (long) y0 + 1;
            }
        } else if (yq < -xq + 1) {
            if (yq > 2 * xq - 1 && yq < 0.5 * xq + 0.5) {
                x = (long) x0;
                y = (long) y0;
            }
        }

        // Wrap across the 180th meridian.
        long maxSteps = pow3(level + 2);
        long steps = Math.abs(x - y);
        if (steps == maxSteps && x > y) {
            long swap = x;
            x = y;
            y = swap;
        } else if (steps > maxSteps) {
            long dif = steps - maxSteps;
            long difX = dif / 2;
            long difY = dif - difX;
            if (x > y) {
                long edgeX = y + difY;
                long edgeY = x - difX;
                x = edgeX + difX;
                y = edgeY - difY;
            } else if (y > x) {
                long edgeX = y - difY;
                long edgeY = x + difX;
                x = edgeX - difX;
                y = edgeY + difY;
            }
        }
        return getZoneByXY(x, y, level);
    }

    private static Cell getZoneByXY(long x, long y, int level) {
        double size = hexSize(level);
        double unitX = 6 * size;
        double unitY = 6 * size * K;
        double mercY = (K * x * unitX + y * unitY) / 2;
        double mercX = (mercY - y * unitY) / K;
        double longitude = mercX / BASE * 180;
        double latitude = 180 / Math.PI * (2 * Math.atan(Math.exp(mercY / BASE * 180 * Math.PI / 180)) - Math.PI / 2);

        long codeX = x;
        long codeY = y;
        long maxSteps = pow3(level + 2);
        if (Math.abs(x - y) == maxSteps) {
            if (x > y) {
                codeX = y;
                codeY = x;
            }
            longitude = -180;
        }

        // Base-3 digits of x and y, most significant first, each pair read as one base-9 digit.
        int digits = level + 3;
        int[] code3X = new int[digits];
        int[] code3Y = new int[digits];
        long modX = codeX;
        long modY = codeY;
        for (int i = 0; i < digits; i++) {
            long pow = pow3(level + 2 - i);
            long half = (pow + 1) / 2;
            if (modX >= half) {
                code3X[i] = 2;
                modX -= pow;
            } else if (modX <= -half) {
                code3X[i] = 0;
                modX += pow;
            } else {
                code3X[i] = 1;
            }
            if (modY >= half) {
                code3Y[i] = 2;
                modY -= pow;
            } else if (modY <= -half) {
                code3Y[i] = 0;
                modY += pow;
            } else {
                code3Y[i] = 1;
            }
            // Zones that straddle the 180th meridian get the code of their eastern half.
            if (i == 2 && (longitude == -180 || longitude >= 0)
                    && code3X[1] == code3Y[1] && code3X[2] == code3Y[2]) {
                if (code3X[0] == 2 && code3Y[0] == 1) {
                    code3X[0] = 1;
                    code3Y[0] = 2;
                } else if (code3X[0] == 1 && code3Y[0] == 0) {
                    code3X[0] = 0;
                    code3Y[0] = 1;
                }
            }
        }

        StringBuilder code9 = new StringBuilder(digits);
        for (int i = 0; i < digits; i++) {
            code9.append(code3X[i] * 3 + code3Y[i]);
        }
        int head = Integer.parseInt(code9.substring(0, 3));
        String zoneId = "" + KEY.charAt(head / 30) + KEY.charAt(head % 30) + code9.substring(3);
        return new Cell(zoneId, level, latitude, longitude, x, y);
    }

    private static double hexSize(int level) {
        return BASE / Math.pow(3, level + 3);
    }

    private static long pow3(int exponent) {
        long result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= 3;
        }
        return result;
    }
}
