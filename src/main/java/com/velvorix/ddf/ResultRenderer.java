/*
 * Collects result map objects in a concurrent queue, draws them onto the map when the map display
 * calls render, and fits the map view to their combined WGS84 extent. setMainComponent registers
 * the renderer with the map component, and the constructor calls it first. The add methods widen
 * four shared bounding-box fields as objects arrive. render resets those fields and widens them
 * again from what it draws, applying the GUI's per-operation and per-feature flags to DDF
 * operations. showResult then reads the fields to set the visible rectangle, and further helpers
 * build BBOX and PROX query strings and parse hex colours.
 */
package com.velvorix.ddf;

import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Renders a result collection of GenericResultMapObject objects onto the map.
 */
public class ResultRenderer  implements MDWorkflowElement {
	
	/**
	 * Supplies the gui whose show flags filter DDF operations in render, and acts as click
	 * listener for every operation bounding box drawn there.
	 */
	private DDFPlugin controller;
	
	/**
	 * Registration comes before the controller is stored; with a null component nothing is
	 * registered and mainComponent stays null.
	 */
	public ResultRenderer (RDFViewerComponent mapComp, DDFPlugin controller) {
		setMainComponent(mapComp);
		this.controller = controller;
	}
	
	/**
	 * Set connection to main component of map display
	 * @param mainComp
	 */
	public final void setMainComponent(RDFViewerComponent mainComp) {
		// A null component is ignored, so an earlier registration stays in place.
		if (mainComp != null) {
			mainComponent = mainComp;
			mapComponent =  mainComp.getMapComponent();
			// Adds this renderer as a workflow element of the map component so the map display can
			// call render.
			mapComponent.addWorkflowElement(this, 300);
		}
	}
	
	/**
	 * Implementation of MultiDraw protocol for integration in Map Display
	 *
	 * @param context MDContext parameter buy RDF Viewer framework
	 */
	public void render(MDContext context) {
		// The box is rebuilt on each pass from the objects drawn in it, so extents set by add or
		// addAll last only until the next render; showResult reads whatever the latest pass left.
		resultBBoxLeftWgs = Integer.MAX_VALUE;
		resultBBoxRightWgs = Integer.MIN_VALUE;
		resultBBoxTopWgs = Integer.MIN_VALUE;
		resultBBoxBottomWgs = Integer.MAX_VALUE;
		
		boolean operationSelected = false;
		// The queue's iterator does not throw ConcurrentModificationException, so objects can be
		// added while a pass runs; they may or may not be seen in this pass.
		for (GenericResultMapObject mo : mapobjects) {
			if (mo instanceof DDFOperation){
				DDFOperation op = (DDFOperation) mo;
				
				final byte opType = op.getOperationType();
				final String opFeatureName = op.getFeatureName();
				
				
				// An operation is drawn only when the flag for its exact pair of type and feature
				// name is set, with names compared case-sensitively. For example, a MODIFY on
				// "POI" passes only if showModifyPOIOperations is true. A feature name outside the
				// twelve listed never passes, and a filtered-out operation neither draws nor
				// widens the box. Because equals is called on the name, it must not be null
				// whenever an enabled flag's type matches.
				if(
						
						/**** FILTER DDF OPERATIONS ****/
						/** ADDITIONS (operation type 2) **/

						(controller.gui.showAddLinkOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("Link"))
								
						|| (controller.gui.showAddNodeOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("Node"))
								
						|| (controller.gui.showAddNavLinkOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("Navigable link"))
								
						|| (controller.gui.showAddPOIOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("POI"))
								
						|| (controller.gui.showAddCartoOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("Carto"))
								
						|| (controller.gui.showAddConditionOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("Condition"))
								
						|| (controller.gui.showAddSignOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("Sign"))
								
						|| (controller.gui.showAddLaneOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("Lane"))
								
						|| (controller.gui.showAddPointAddressOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("Point address"))
								
						|| (controller.gui.showAddMicroPointAddressOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("Micropoint address"))
								
						|| (controller.gui.showAddConditionDividerOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("Condition divider"))
								
						|| (controller.gui.showAddComplexFeatureOperations &&
								opType == DDFOperation.ADD && opFeatureName.equals("Complex feature"))
								
						
						/** MODIFICATIONS (operation type 4) **/
						|| (controller.gui.showModifyLinkOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("Link"))
								
						|| (controller.gui.showModifyNodeOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("Node"))
								
						|| (controller.gui.showModifyNavLinkOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("Navigable link"))
								
						|| (controller.gui.showModifyPOIOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("POI"))
								
						|| (controller.gui.showModifyCartoOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("Carto"))
								
						|| (controller.gui.showModifyConditionOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("Condition"))
								
						|| (controller.gui.showModifySignOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("Sign"))
								
						|| (controller.gui.showModifyLaneOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("Lane"))
								
						|| (controller.gui.showModifyPointAddressOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("Point address"))
								
						|| (controller.gui.showModifyMicroPointAddressOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("Micropoint address"))
								
						|| (controller.gui.showModifyConditionDividerOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("Condition divider"))
								
						|| (controller.gui.showModifyComplexFeatureOperations &&
								opType == DDFOperation.MODIFY && opFeatureName.equals("Complex feature"))
								
						
						/** DELETIONS (operation type 8) **/
						|| (controller.gui.showDeleteLinkOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("Link"))	
								
						|| (controller.gui.showDeleteNodeOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("Node"))
								
						|| (controller.gui.showDeleteNavLinkOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("Navigable link"))
								
						|| (controller.gui.showDeletePOIOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("POI"))
								
						|| (controller.gui.showDeleteCartoOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("Carto"))
								
						|| (controller.gui.showDeleteConditionOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("Condition"))
								
						|| (controller.gui.showDeleteSignOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("Sign"))
								
						|| (controller.gui.showDeleteLaneOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("Lane"))
								
						|| (controller.gui.showDeletePointAddressOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("Point address"))
								
						|| (controller.gui.showDeleteMicroPointAddressOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("Micropoint address"))
								
						|| (controller.gui.showDeleteConditionDividerOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("Condition divider"))
								
						|| (controller.gui.showDeleteComplexFeatureOperations &&
								opType == DDFOperation.DELETE && opFeatureName.equals("Complex feature"))

						)	
					{
				
				// The label has the form featureName_operationName | PVID = pvid
				// [lineNumber/collectionReference] followed by valid or invalid, taken from
				// isApplicable. Clicks on the polygon go to the controller.
				if(op.boundingBoxSet){
					
					double[] daLatLonZ = op.boundingBox.getLatLonZ();
					MapDisplayObjectPolygon boundingBox =
						 new MapDisplayObjectPolygon(daLatLonZ, op.getFeatureName()+"_"+op.getOperationName() + " | PVID = " + op.pvid + " [" + op.lineNumber + "/" + Integer.toString(op.getCollectionReference()) + "] " + (op.isApplicable() ? "valid" : "invalid"));
					boundingBox.setObjectSpecificClickListener(controller);
					context.addClickableMapDisplayObject(boundingBox);
				}
				
				// In this switch, continue moves on to the next object. Only TYPE_STRAIGHT and
				// TYPE_POLYLINE reach the polyline drawing below the switch; unknown types draw
				// nothing further.
				switch (mo.getType()) {
				// Points go through the continue branch, so they never reach the polyline code
				// below.
				case GenericResultMapObject.TYPE_POINT:
						// A point is skipped when either coordinate is 0, not only at 0/0, so lon
						// 0 with lat 51.5 is neither drawn nor counted in the box.
						if (mo.getLonWgs() == 0 || mo.getLatWgs() == 0) 
							continue;
						
						if (mo.getLonWgs() < resultBBoxLeftWgs)
							resultBBoxLeftWgs = mo.getLonWgs();
						if (mo.getLonWgs() > resultBBoxRightWgs)
							resultBBoxRightWgs = mo.getLonWgs();
						if (mo.getLatWgs() < resultBBoxBottomWgs)
							resultBBoxBottomWgs= mo.getLatWgs();
						if (mo.getLatWgs() > resultBBoxTopWgs)
							resultBBoxTopWgs= mo.getLatWgs();
						context.renderPoint(mo.getLatWgs(), mo.getLonWgs(), mo.getColor(), RESULT_FONT_COLOR, POINT_RESULT_STROKE, mo.getLabel(), 2200, null);
					continue;
				// Straight lines draw one segment and then fall through to the polyline drawing
				// and box widening below.
				case GenericResultMapObject.TYPE_STRAIGHT:
						if (mo.getLats() == null || mo.getLons() == null) continue;
						// Uses only the first two entries of lats and lons with height 0, so both
						// arrays need at least two elements.
						context.renderLine(mo.getLats()[0], mo.getLons()[0], 0, mo.getLats()[1], mo.getLons()[1], 0, mo.getColor(), RESULT_FONT_COLOR, RESULT_STROKE, mo.getLabel(), 2200);
					break;
				// Polylines are handled entirely by the code after the switch.
				case GenericResultMapObject.TYPE_POLYLINE:
					break;
				case GenericResultMapObject.TYPE_MULTIPOLYLINE:
						// Each piece is drawn separately, and multipolylines do not widen the
						// result box.
						for (double[] latLonZpiece : mo.getLatLonZList()) {
							context.renderPolyLine(latLonZpiece, mo.getColor(), RESULT_FONT_COLOR, RESULT_STROKE, mo.getLabel(), 2200, true, 1.0d);
						}
					continue;
				default:
					continue;
				}
				

				if(mo.getLatLonZ() == null)
					System.out.print("getting here");
				// Straight lines and polylines with no lats or lons are skipped before any
				// drawing.
				if (mo.getLats() == null || mo.getLons() == null) continue;
				Stroke stroke;
				if(mo instanceof DDFBoundingBox){
					if(((DDFBoundingBox) mo).ownerName == "DDF Operation"){
						stroke =  new BasicStroke(1);
					}else{
						stroke =  new BasicStroke(2);
					}
				}else{
					stroke = RESULT_STROKE;
				}
				context.renderPolyLine(mo.getLatLonZ(), mo.getColor(), RESULT_FONT_COLOR, new BasicStroke(2), mo.getLabel(), 2200, true, 1.0d);
				
				final double[] latLonZ = mo.getLatLonZ();
				if (latLonZ == null) continue;
				// latLonZ holds lat/lon/z triples: longitudes widen left and right, latitudes top and
				// bottom, heights nothing.
				for(int i=0; i < latLonZ.length;i++){
					// For the triple 48.1, 11.5, 0, index 0 (48.1) updates bottom and top, index 1
					// (11.5) updates left and right, and index 2 is skipped.
					if(i % 3 == 1){
						if(latLonZ[i] < resultBBoxLeftWgs)
							resultBBoxLeftWgs = latLonZ[i];
						if(latLonZ[i] > resultBBoxRightWgs)
							resultBBoxRightWgs = latLonZ[i];
					}else{
						if(i % 3 == 2) continue;
						if(latLonZ[i] < resultBBoxBottomWgs)
							resultBBoxBottomWgs= latLonZ[i];
						if(latLonZ[i] > resultBBoxTopWgs)
							resultBBoxTopWgs= latLonZ[i];
					}
				}
			}
			}else{
				// render not operational results
				context.renderPolyLine(mo.getLatLonZ(), mo.getColor(), RESULT_FONT_COLOR, new BasicStroke(1), mo.getLabel(), 2200, true, 1.0d);
			}
		}		
	}

	/**
	 * Displays are result from the queue.
	 *
	 */
	public  void showResult() {
		try {
			// Logs the queue size, which counts all queued objects and not just those drawn.
			Logger.getLogger(this.getClass()).info("Got " + mapobjects.size() +" records ");

			// Show map request result; a box still at its empty extremes (left above right) has
			// nothing to show.
			if (mapobjects.size() > 0 && resultBBoxLeftWgs <= resultBBoxRightWgs) {
				// Pads the box by half its size on each side, so the view is twice as wide and
				// high as the result. For left 10, right 12, bottom 50 and top 51, the rectangle
				// becomes 9 to 13 and 49.5 to 51.5.
				final double bboxWidth = resultBBoxRightWgs - resultBBoxLeftWgs;  
				final double bboxHeight = resultBBoxTopWgs - resultBBoxBottomWgs;
				mainComponent.getMapComponent().setMapRectangle(resultBBoxLeftWgs - (bboxWidth / 2),resultBBoxRightWgs + (bboxWidth / 2),resultBBoxBottomWgs - (bboxHeight / 2), resultBBoxTopWgs + (bboxHeight / 2));
				
			}
			
		} catch (Exception ex) {
			// Errors are logged and shown in the map component's message box, or in a plain Swing
			// error dialog when no main component is set.
			Logger.getLogger(this.getClass()).error(ex);
			if (mainComponent != null) {
					mainComponent.getMapComponent().showMessageBox("Error displaying content " + ex.getMessage(), ex);
			} else
				JOptionPane.showMessageDialog(null, "Error displaying content " + ex.getMessage(), "Failed to display", JOptionPane.ERROR_MESSAGE);
					
		}
	}
	
	/**
	 * Repaint the map
	 */
	public void repaint() {
			mainComponent.getMapComponent().repaint();
	}
	
	/**
	 * Get the rectangle, currently shown on the screen, in WGS84 coordinates
	 */
	public WgsRectangle getMapBounds() {
		// Delegates to the map component on each call, so the result follows the current pan and
		// zoom.
		return mainComponent.getMapComponent().getCurrentMapRectangle(); 
	}
	
	/**
	 * Get the current map view in WFS BBOX notation
	 * 
	 * @return BBOX notation in WGS84 format
	 */
	public  String getBBoxForCurrentView() {
		// Produces the BBOX string for whatever rectangle is on screen at the moment of the call.
		return getBBoxFromWorldRectanle(getMapBounds());
	}
	
	/**
	 * Returns a BBOX string for a given world rectangle
	 * @param rect Rectangle defining the bbox area to be requested
	 */
	public String getBBoxFromWorldRectanle(WgsRectangle rect) {
		// One builder is reused for every call and reset first; the returned String is a separate
		// copy, so later calls do not change it.
		sBuf.setLength(0);
		// The order is bottom, left, top, right, that is minimum latitude, minimum longitude,
		// maximum latitude, maximum longitude, and a comma follows the last value as well.
		sBuf.append("BBOX="); sBuf.append(rect.bottom); sBuf.append(','); sBuf.append(rect.left);sBuf.append(','); sBuf.append(rect.top);sBuf.append(',');sBuf.append(rect.right);sBuf.append(',');
		return sBuf.toString();
	}
	
	/**
	 * Get a proximity search for the given position
	 * 
	 * @param searchRadius Search radius
	 * @return PROX notation in WGS84 format
	 */
	public String getPROXWgs(int searchRadius, double longitudeX, double latitudeY) {
		// Latitude comes first in the output although longitude is the first coordinate parameter:
		// getPROXWgs(500, 11.5, 48.1) returns "PROX=48.1,11.5,500".
		return ("PROX=" +  latitudeY + ',' + longitudeX + ',' + searchRadius);
	}
	
	public String getPROXcurrentMapPosition(int searchRadius) {
		// Passes the map centre's longitude and then its latitude, matching getPROXWgs's parameter
		// order.
		return getPROXWgs(searchRadius,mainComponent.getMapComponent().getMapCenterLonWgs(),  mainComponent.getMapComponent().getMapCenterLatWgs());
	}
	
	/**
	 * Using default setting, get current map view in WFS PROX notation
	 * 
	 * @return PROX notation in WGS84 format
	 */
	public String getPROXcurrentMapPosition() {
		// Uses 500 as the default search radius.
		return getPROXcurrentMapPosition(500);
	}
	
	public RDFViewerComponent getMainComponent() {
		return mainComponent;
	}
	
	/**
	 * Delegates to the main component's error box, so a main component must be set.
	 */
	public void showMessageBox(String text, Exception exc) {
		mainComponent.showErrorMessageBox(text, exc);
	}
			
	/***** Collection wrapper  **/
	
	/**
	 * Adds a map object. Unless its position is 0/0, the result
	 * bounding box is extended by the object's extent.
	 * 
	 * @param mapObject A GenericResultMapObject implementation
	 */	
	public boolean add(GenericResultMapObject mapObject) {
		// Unlike the addAll variants, an object at 0/0 is still queued here and only the box
		// widening is skipped. Widening uses the object's min and max extents rather than its
		// single position.
		if (mapObject.getLonWgs() == 0 && mapObject.getLatWgs() == 0) 
			return mapobjects.add(mapObject);

		// With the box empty, an object spanning longitude 11.2 to 11.6 sets left to 11.2 and
		// right to 11.6.
		if (mapObject.getMinLonWgs() < resultBBoxLeftWgs)
			resultBBoxLeftWgs = mapObject.getMinLonWgs();
		if (mapObject.getMaxLonWgs() > resultBBoxRightWgs)
			resultBBoxRightWgs = mapObject.getMaxLonWgs();
		if (mapObject.getMinLatWgs() < resultBBoxBottomWgs)
			resultBBoxBottomWgs= mapObject.getMinLatWgs();
		if (mapObject.getMaxLatWgs() > resultBBoxTopWgs)
			resultBBoxTopWgs= mapObject.getMaxLatWgs();
		return mapobjects.add(mapObject);
	}
	
	/**
	 * Adds all map objects whose position is not 0/0 and extends the
	 * result bounding box by their positions.
	 * 
	 * @param renderableObjects GenericResultMapObject implementations
	 * @return true if at least one object was added
	 */
	public boolean addAll(Collection<? extends GenericResultMapObject> renderableObjects) {
		// Objects at 0/0 are dropped rather than queued, and the box widens by each object's
		// single position, not its extent. A List argument selects the List overload below instead
		// of this one.
		boolean addedSomething = false;
		
		for (GenericResultMapObject mapObject : renderableObjects) {
			if (mapObject.getLonWgs() == 0 && mapObject.getLatWgs() == 0) 
				continue;
			
			if (mapObject.getLonWgs() < resultBBoxLeftWgs)
				resultBBoxLeftWgs = mapObject.getLonWgs();
			if (mapObject.getLonWgs() > resultBBoxRightWgs)
				resultBBoxRightWgs = mapObject.getLonWgs();
			if (mapObject.getLatWgs() < resultBBoxBottomWgs)
				resultBBoxBottomWgs= mapObject.getLatWgs();
			if (mapObject.getLatWgs() > resultBBoxTopWgs)
				resultBBoxTopWgs= mapObject.getLatWgs();
			addedSomething = true;
			mapobjects.add(mapObject);
		}
		return addedSomething;
	}
	
	@SuppressWarnings("unchecked")
	public boolean addAllOperations(DDFOpCollection collection) {
		boolean addedSomething = false;
		
		for (DDFOperation op : collection) {
			GenericResultMapObject mapObject = (GenericResultMapObject) op;
			if (mapObject.getLonWgs() == 0 && mapObject.getLatWgs() == 0) 
				continue;
			
			if (mapObject.getLonWgs() < resultBBoxLeftWgs)
				resultBBoxLeftWgs = mapObject.getLonWgs();
			if (mapObject.getLonWgs() > resultBBoxRightWgs)
				resultBBoxRightWgs = mapObject.getLonWgs();
			if (mapObject.getLatWgs() < resultBBoxBottomWgs)
				resultBBoxBottomWgs= mapObject.getLatWgs();
			if (mapObject.getLatWgs() > resultBBoxTopWgs)
				resultBBoxTopWgs= mapObject.getLatWgs();
			addedSomething = true;
			mapobjects.add(mapObject);
		}
		return addedSomething;
	}
	
	@SuppressWarnings("unchecked")
	public boolean addAll(List<? extends GenericResultMapObject> renderableObjects) {
		// A null list returns false and changes nothing, whereas the Collection overload iterates
		// its argument directly.
		if (renderableObjects == null) return false;
		boolean addedSomething = false;
		for (GenericResultMapObject mapObject : renderableObjects) {
			if (mapObject.getLonWgs() == 0 && mapObject.getLatWgs() == 0) 
				continue;
			
			if (mapObject.getLonWgs() < resultBBoxLeftWgs)
				resultBBoxLeftWgs = mapObject.getLonWgs();
			if (mapObject.getLonWgs() > resultBBoxRightWgs)
				resultBBoxRightWgs = mapObject.getLonWgs();
			if (mapObject.getLatWgs() < resultBBoxBottomWgs)
				resultBBoxBottomWgs= mapObject.getLatWgs();
			if (mapObject.getLatWgs() > resultBBoxTopWgs)
				resultBBoxTopWgs= mapObject.getLatWgs();
			addedSomething = true;
			mapobjects.add(mapObject);
			
		}
		return addedSomething;
	}
	
	/**
	 * Same as add, with the boolean result dropped.
	 */
	public void addElement(GenericResultMapObject mapObject)   {
		add(mapObject);
	}
	
	/**
	 * Completely clear all the content from the result object
	 */
	public void clear() {
		// Clears the queue and returns the box to its empty extremes, so a following showResult
		// does not move the map.
		mapobjects.clear();
		resultBBoxLeftWgs = Integer.MAX_VALUE;
		resultBBoxRightWgs = Integer.MIN_VALUE;
		resultBBoxTopWgs = Integer.MIN_VALUE;
		resultBBoxBottomWgs = Integer.MAX_VALUE;
	}
	
	public boolean contains(GenericResultMapObject mapObject) {
		return mapobjects.contains(mapObject);
	}
	
	/**
	 * Removing an object does not shrink the box; only clear, removeAllElements or the next render
	 * resets it.
	 */
	public boolean remove(GenericResultMapObject mapObject) {
		return mapobjects.remove(mapObject);
	}

	public boolean removeAll(Collection<GenericResultMapObject> mapObjectCollection) {
		return mapobjects.removeAll(mapObjectCollection);
	}
	

	
	/**
	 * Completely empties the renderer
	 */
	public void removeAllElements() {
		// Resets the box before clearing the queue; if anything throws, the error is logged and
		// the queue is cleared again.
		try {
		resultBBoxLeftWgs = Integer.MAX_VALUE;
		resultBBoxRightWgs = Integer.MIN_VALUE;
		resultBBoxTopWgs = Integer.MIN_VALUE;
		resultBBoxBottomWgs = Integer.MAX_VALUE;
		mapobjects.clear();
		} catch (Exception ex) {
			Logger.getLogger(this.getClass()).error(ex);
			mapobjects.clear();
			return;
		}
	}
	
	/**
	 * Turns a HEX RGB color code into an RGB instance
	 * 
	 * @param colorWord Either in 'RRGGBB' notation, or 'RRGGBBAA' incl. alpha-channel 
	 * @throws IllegalArgumentException Thrown if the parameter is not in correct format
	 * @return RGB color instance
	 */
	protected Color parseColorString(String colorWord) throws IllegalArgumentException {
		// "FF8000" becomes red 255, green 128 and blue 0, and "FF800080" adds alpha 128. Any other
		// length throws IllegalArgumentException, and non-hex digits throw NumberFormatException,
		// which is a subclass of it.
		if (colorWord.length() == 6)
			return new Color(Integer.parseInt(colorWord.substring(0, 2),16),
								 Integer.parseInt(colorWord.substring(2, 4),16),
								 Integer.parseInt(colorWord.substring(4, 6),16));
		else if (colorWord.length() == 8)
			return new Color(Integer.parseInt(colorWord.substring(0, 2),16),
					 Integer.parseInt(colorWord.substring(2, 4),16),
					 Integer.parseInt(colorWord.substring(4, 6),16),
					 Integer.parseInt(colorWord.substring(6, 8),16));
		else
			throw new IllegalArgumentException("Color string must be a hex string in format 'RRGGBB' or 'RRGGBBAA'");	
	}
	
	private static final Color RESULT_FONT_COLOR = Color.BLACK;

	/**
	 * Width used for lines and multipolyline pieces.
	 */
	private static final Stroke RESULT_STROKE = new BasicStroke(3);
	/**
	 * Width passed when drawing points.
	 */
	private static final Stroke POINT_RESULT_STROKE = new BasicStroke(10);
	/**
	 * Shared by every getBBoxFromWorldRectanle call.
	 */
	private final StringBuilder sBuf = new StringBuilder();
	
	/** Bounding box of the current result in WGS84 */
	private   double resultBBoxLeftWgs = Integer.MAX_VALUE;
	/**
	 * Starting left and bottom at the largest int and right and top at the smallest marks the box
	 * as empty; the first widened value replaces each extreme, and showResult relies on left
	 * exceeding right to detect an empty box.
	 */
	private   double resultBBoxRightWgs = Integer.MIN_VALUE;
	private   double resultBBoxTopWgs = Integer.MIN_VALUE;
	private   double resultBBoxBottomWgs = Integer.MAX_VALUE;
	
	/**
	 * Both references are set together in setMainComponent.
	 */
	private RDFViewerComponent mainComponent;
	/**
	 * Used only for registration; the other methods reach the map component through
	 * mainComponent.getMapComponent().
	 */
	private MapComponent mapComponent;
	
	/** Push matching result in here for rendering*/
	private ConcurrentLinkedQueue<GenericResultMapObject> mapobjects = new ConcurrentLinkedQueue<GenericResultMapObject>();

	
}
