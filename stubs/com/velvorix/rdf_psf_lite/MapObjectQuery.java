// Stand-in for the map viewer host: runs an SQL statement on the map database and hands back its
// rows, each with the map geometry of what its first column names.
package com.velvorix.rdf_psf_lite;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.velvorix.rdf_psf_lite.compiler.CompilableMapObject;

public class MapObjectQuery {
    private final MapDatabase map;
    private final String sql;
    private Statement statement;
    private boolean done;

    public MapObjectQuery(MapDatabase map, String sql, boolean getParsedText, double[] boundaryPolygon,
            boolean startImmediately, String shapeDir) {
        this.map = map;
        this.sql = sql;
    }

    /** The first call returns every row as one block; later calls return null. */
    public CompilableMapObject[] readNext() throws SQLException {
        if (done)
            return null;
        done = true;
        List<CompilableMapObject> rows = new ArrayList<>();
        statement = map.getDatabaseConnection().createStatement();
        try (ResultSet rs = statement.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                String[] attributes = new String[meta.getColumnCount()];
                for (int i = 0; i < attributes.length; i++)
                    attributes[i] = rs.getString(i + 1);
                rows.add(new CompilableMapObject(attributes,
                        map.geometryOf(meta.getColumnLabel(1).toUpperCase(), rs.getLong(1))));
            }
        }
        return rows.toArray(new CompilableMapObject[0]);
    }

    public void cancel() {
        try {
            if (statement != null)
                statement.close();
        } catch (SQLException e) {
            // nothing left to stop
        }
    }
}
