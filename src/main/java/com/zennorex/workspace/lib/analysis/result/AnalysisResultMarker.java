/*
 * Empty class with no fields or methods.
 */
package com.zennorex.workspace.lib.analysis.result;

public class AnalysisResultMarker {
}
