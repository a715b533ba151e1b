// Stand-in for the map viewer host: the map's database of RDF tables, an embedded H2 database.
// The JDBC URL comes from the system property rdf.map.url; by default each open makes a private
// in-memory database from map-database.sql (stubs/), the small example map.
package com.velvorix.rdf_psf_lite;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolyline;

public class MapDatabase {
    public static final String URL_PROPERTY = "rdf.map.url";
    public static final String DEFAULT_URL = "jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'classpath:map-database.sql'";

    /** How the map ties each kind of id to the link whose polyline it is drawn with. */
    private static final Map<String, String> LINK_OF = Map.of(
            "LINK_ID", "select LINK_ID from RDF_LINK where LINK_ID = ?",
            "SIGN_ID", "select ORIGINATING_LINK_ID from RDF_SIGN_ORIGIN where SIGN_ID = ?",
            "CONDITION_ID", "select LINK_ID from RDF_CONDITION where CONDITION_ID = ?",
            "POI_ID", "select LINK_ID from RDF_POI where POI_ID = ? union select LINK_ID from RDF_CITY_POI where POI_ID = ?");

    private final Connection connection;

    public MapDatabase(String jdbcUrl) throws SQLException {
        connection = DriverManager.getConnection(jdbcUrl);
    }

    /** Opens the map database that the setting names. */
    public static MapDatabase open() throws SQLException {
        return new MapDatabase(System.getProperty(URL_PROPERTY, DEFAULT_URL));
    }

    public Connection getDatabaseConnection() {
        return connection;
    }

    /**
     * The geometry of what the column names: a node's point, or the polyline through the nodes
     * of the link the id stands for or is tied to; null when the map has none.
     */
    MapDisplayObject geometryOf(String column, long id) throws SQLException {
        if ("NODE_ID".equals(column)) {
            double[] point = nodePoint(id);
            return point == null ? null : new MapDisplayObject(point, column + " " + id);
        }
        String linkSql = LINK_OF.get(column);
        if (linkSql == null)
            return null;
        long linkId;
        try (PreparedStatement st = connection.prepareStatement(linkSql)) {
            for (int i = 1; i <= st.getParameterMetaData().getParameterCount(); i++)
                st.setLong(i, id);
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next())
                    return null;
                linkId = rs.getLong(1);
            }
        }
        List<Double> latLonZ = new ArrayList<>();
        try (PreparedStatement st = connection.prepareStatement(
                "select REF_NODE_ID, NONREF_NODE_ID from RDF_LINK where LINK_ID = ?")) {
            st.setLong(1, linkId);
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next())
                    return null;
                for (int i = 1; i <= 2; i++) {
                    double[] point = nodePoint(rs.getLong(i));
                    if (point != null)
                        for (double v : point)
                            latLonZ.add(v);
                }
            }
        }
        if (latLonZ.size() < 6)
            return null;
        return new MapDisplayObjectPolyline(latLonZ.stream().mapToDouble(Double::doubleValue).toArray(), column + " " + id);
    }

    private double[] nodePoint(long nodeId) throws SQLException {
        try (PreparedStatement st = connection.prepareStatement("select LAT, LON, Z_LEVEL from RDF_NODE where NODE_ID = ?")) {
            st.setLong(1, nodeId);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? new double[] { rs.getDouble(1), rs.getDouble(2), rs.getDouble(3) } : null;
            }
        }
    }
}
