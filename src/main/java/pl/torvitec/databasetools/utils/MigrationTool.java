/*
 * Converts each element of a source list into a Model with a caller-supplied Method and saves
 * every result, in list order, through the ModelService taken from the DatabaseExtension singleton
 * when the tool is built.
 */
package pl.torvitec.databasetools.utils;

import java.io.IOException;
import java.util.List;

import pl.torvitec.database.DatabaseExtension;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.services.ModelService;

public class MigrationTool {

    private ModelService modelService;

    public MigrationTool() {
        modelService = DatabaseExtension.getInstance().getModelService();
    }

    public interface Method<S, T extends Model> {

        T migrate(S source);

    }

    public <S, T extends Model> void migrate(List<S> list, Method<S, T> method) throws IOException {
        for (S s : list) {
            T to = method.migrate(s);
            modelService.save(to);
        }
    }

}
