package stubserver;

import java.io.File;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;

final class GdbFiles {
	static void write(File file, List<ObjectNode> schemas, List<FeatureService.Row> rows, String syncInfo) {
		throw new UnsupportedOperationException();
	}
	static void writeDelta(File file, List<ObjectNode> schemas, List<FeatureService.Row> rows, String syncInfo) {
		throw new UnsupportedOperationException();
	}
	static List<FeatureService.Row> readDelta(File file) {
		throw new UnsupportedOperationException();
	}
}
