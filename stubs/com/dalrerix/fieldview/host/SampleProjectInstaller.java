// Stands in for the managed host's sample database unzip (P2D2Sync.unzipSampleDatabase): instead
// of unpacking a shipped archive it builds the sample project from the SQL in the app's assets
// (schema.sql, then sample_project.sql) and draws placeholder plan images.
package com.dalrerix.fieldview.host;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrerix.fieldview.provider.DataProvider;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.file.BaseFileStructure;
import com.dalrerix.fieldview.util.file.BaseProjectFolderUtil;
import com.dalrerix.fieldview.view.zellige.deepzoom.DeepZoomSchema;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Installs the sample project as the current project: a project already in MCS is first moved
 * aside to the next MCS_n (as a new project does); then the database is built in a temporary file
 * next to where BaseFileStructure says the project database lives and moved there once complete;
 * then every plan image the database names (tbl_GEO_ElementImage.DeepZoomURI) gets a deep zoom
 * folder of plain solid tiles of its ImageWidth x ImageHeight under
 * MCS/Projects/{ProjectID}/DeepZoom, and the elements showing it are marked DrawingOnDevice;
 * last the data provider is pointed at the new database.
 */
public class SampleProjectInstaller {

    public static final String SCHEMA_ASSET = "schema.sql";
    public static final String SAMPLE_DATA_ASSET = "sample_project.sql";

    /**
     * Size of a placeholder plan image whose row gives no ImageWidth / ImageHeight.
     */
    private static final int DEFAULT_PLAN_WIDTH = 1024;
    private static final int DEFAULT_PLAN_HEIGHT = 768;
    private static final int TILE_SIZE = 256;
    /** Light blue-grey, so the plan area is told apart from the white screen around it. */
    private static final int PLAN_COLOUR = 0xDCE6F0;

    private static final String PLAN_IMAGES_QUERY =
            "SELECT DISTINCT E.ProjectID, EI.DeepZoomURI, EI.ImageWidth, EI.ImageHeight FROM tbl_GEO_Element E "
            + "JOIN tbl_GEO_ElementImage EI ON EI.ElementImageID = E.ElementImageID "
            + "WHERE EI.DeepZoomURI IS NOT NULL AND EI.DeepZoomURI <> ''";

    private static final String MARK_PLANS_ON_DEVICE =
            "UPDATE tbl_GEO_Element SET DrawingOnDevice = 1 WHERE ElementImageID IN "
            + "(SELECT ElementImageID FROM tbl_GEO_ElementImage WHERE DeepZoomURI IS NOT NULL AND DeepZoomURI <> '')";

    private final Context context;
    private final BaseFileStructure fileStructure;
    private final BaseProjectFolderUtil projectFolderUtil;

    public SampleProjectInstaller(Context context, HostContainer container) {
        this.context = context;
        this.fileStructure = container.Resolve(BaseFileStructure.class);
        this.projectFolderUtil = container.Resolve(BaseProjectFolderUtil.class);
    }

    /**
     * @return true when the sample project is installed and is now the current project
     */
    public boolean install() {
        try {
            if (fileStructure.getDatabaseFile().exists() && !projectFolderUtil.newProject()) {
                Log.e("Sample project: the current project could not be moved aside");
                return false;
            }
            File databaseFile = fileStructure.getDatabaseFile();
            File folder = databaseFile.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                Log.e("Sample project: cannot create " + folder);
                return false;
            }
            File partFile = new File(folder, databaseFile.getName() + ".part");
            deleteDatabaseFiles(partFile);

            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(partFile, null);
            List<PlanImage> planImages;
            try {
                database.beginTransaction();
                try {
                    executeScript(database, readAsset(SCHEMA_ASSET));
                    executeScript(database, readAsset(SAMPLE_DATA_ASSET));
                    // The plans drawn below are on the device, as a sync that downloads them marks.
                    database.execSQL(MARK_PLANS_ON_DEVICE);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                planImages = readPlanImages(database);
            } finally {
                database.close();
            }

            deleteDatabaseFiles(databaseFile);
            if (!partFile.renameTo(databaseFile)) {
                Log.e("Sample project: cannot move the database to " + databaseFile);
                return false;
            }
            deleteDatabaseFiles(partFile);

            for (PlanImage planImage : planImages) {
                writeDeepZoom(planImage);
            }

            DataProvider dataProvider = DataProvider.get(context);
            if (dataProvider != null) {
                dataProvider.forceBringDatabaseOnline();
            }
            return true;
        } catch (Exception e) {
            Log.e("Sample project could not be installed", e);
            return false;
        }
    }

    private String readAsset(String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * Runs the script's statements in order. A statement ends with a line ending in ';' (a
     * CREATE TRIGGER with its "END;" line); lines starting with "--" are skipped.
     */
    static void executeScript(SQLiteDatabase database, String script) {
        for (String statement : splitStatements(script)) {
            database.execSQL(statement);
        }
    }

    static List<String> splitStatements(String script) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inTrigger = false;
        for (String line : script.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                continue;
            }
            if (current.length() == 0) {
                inTrigger = trimmed.toUpperCase(Locale.ROOT).matches("^CREATE\\s+(TEMP\\s+|TEMPORARY\\s+)?TRIGGER\\b.*");
            }
            current.append(line).append('\n');
            boolean ends = trimmed.endsWith(";")
                    && (!inTrigger || trimmed.toUpperCase(Locale.ROOT).matches("^(.*\\s)?END\\s*;$"));
            if (ends) {
                statements.add(current.toString().trim());
                current.setLength(0);
            }
        }
        if (current.toString().trim().length() > 0) {
            statements.add(current.toString().trim());
        }
        return statements;
    }

    private List<PlanImage> readPlanImages(SQLiteDatabase database) {
        List<PlanImage> planImages = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(PLAN_IMAGES_QUERY, null)) {
            while (cursor.moveToNext()) {
                int width = cursor.isNull(2) ? 0 : cursor.getInt(2);
                int height = cursor.isNull(3) ? 0 : cursor.getInt(3);
                planImages.add(new PlanImage(cursor.getLong(0), cursor.getString(1),
                        width > 0 ? width : DEFAULT_PLAN_WIDTH, height > 0 ? height : DEFAULT_PLAN_HEIGHT));
            }
        } catch (RuntimeException e) {
            Log.e("Sample project: no plan images read", e);
        }
        return planImages;
    }

    /**
     * Writes DeepZoom/{uri}_images/{uri}.XML and the tiles {uri}_files/{level}/{column}_{row}.jpg
     * (PNG data; the decoder reads either), the paths FileProvider serves.
     */
    private void writeDeepZoom(PlanImage planImage) throws IOException {
        File imagesFolder = new File(fileStructure.getMcsFolder() + "/Projects/" + planImage.projectId
                + "/DeepZoom/" + planImage.uri + "_images");
        imagesFolder.mkdirs();
        String layout = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<Image TileSize=\"" + TILE_SIZE + "\" Overlap=\"0\" Format=\"png\" xmlns=\""
                + DeepZoomSchema.NAMESPACE + "\">\n"
                + "  <Size Width=\"" + planImage.width + "\" Height=\"" + planImage.height + "\" />\n"
                + "</Image>\n";
        writeFile(new File(imagesFolder, planImage.uri + ".XML"), layout.getBytes(StandardCharsets.UTF_8));

        int maxLevel = (int) Math.ceil(Math.log(Math.max(planImage.width, planImage.height)) / Math.log(2));
        for (int level = 0; level <= maxLevel; level++) {
            int scale = 1 << (maxLevel - level);
            int levelWidth = Math.max(1, (planImage.width + scale - 1) / scale);
            int levelHeight = Math.max(1, (planImage.height + scale - 1) / scale);
            File levelFolder = new File(imagesFolder, planImage.uri + "_files/" + level);
            levelFolder.mkdirs();
            for (int column = 0; column * TILE_SIZE < levelWidth; column++) {
                for (int row = 0; row * TILE_SIZE < levelHeight; row++) {
                    int width = Math.min(TILE_SIZE, levelWidth - column * TILE_SIZE);
                    int height = Math.min(TILE_SIZE, levelHeight - row * TILE_SIZE);
                    writeFile(new File(levelFolder, column + "_" + row + ".jpg"), solidPng(width, height, PLAN_COLOUR));
                }
            }
        }
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static void deleteDatabaseFiles(File databaseFile) {
        for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
            new File(databaseFile.getPath() + suffix).delete();
        }
    }

    /**
     * A PNG of one RGB colour (0xRRGGBB), written directly so it does not depend on the graphics
     * library at hand.
     */
    static byte[] solidPng(int width, int height, int rgb) throws IOException {
        byte[] rowBytes = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            rowBytes[1 + x * 3] = (byte) (rgb >> 16);
            rowBytes[2 + x * 3] = (byte) (rgb >> 8);
            rowBytes[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(rowBytes);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerOut = new DataOutputStream(header);
        headerOut.writeInt(width);
        headerOut.writeInt(height);
        headerOut.writeByte(8);  // bit depth
        headerOut.writeByte(2);  // colour type: RGB
        headerOut.writeByte(0);  // compression
        headerOut.writeByte(0);  // filter
        headerOut.writeByte(0);  // no interlace
        writeChunk(out, "IHDR", header.toByteArray());
        writeChunk(out, "IDAT", compressed.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        out.flush();
        return png.toByteArray();
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    private static class PlanImage {
        final long projectId;
        final String uri;
        final int width;
        final int height;

        PlanImage(long projectId, String uri, int width, int height) {
            this.projectId = projectId;
            this.uri = uri;
            this.width = width;
            this.height = height;
        }
    }
}
