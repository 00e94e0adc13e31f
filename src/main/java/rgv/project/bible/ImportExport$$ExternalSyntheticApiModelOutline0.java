package rgv.project.bible;

public final class ImportExport$$ExternalSyntheticApiModelOutline0 {
}
