/*
 * Base for converters that turn a model into a target row object and back, one attribute at a
 * time. Both directions resolve the model's type and put it, along with the stored Android
 * context, into the shared arguments map under "_current_type" and "_current_context". Each
 * attribute is then handed to the field populator through ConcurrencyUtils.forEach, in chunks of
 * CONCURRENCY_GRANULATION. After this first pass, both directions read "_repopulate_attrs", which
 * CustomModelFieldConverter.forceRepopulateAttribute fills, and run the populator a second time
 * for just those names. The resolver and populator set through the setters are used without null
 * checks, so both must be set before either conversion.
 */
package pl.torvitec.database.converters.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import pl.torvitec.core.exceptions.ConversionException;
import pl.torvitec.core.utils.ConcurrencyUtils;
import pl.torvitec.database.converters.ModelConverter;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.populators.ModelFieldPopulator;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.resolvers.ModelTypeResolver;
import pl.torvitec.database.schema.type.ModelType;

public abstract class AbstractModelConverter<S, T, TYPE extends ModelType, ATTR extends ModelAttribute> implements ModelConverter<S, T, ATTR> {

    /**
     * Chunk size passed to ConcurrencyUtils.forEach for every attribute pass in this class.
     */
    public final static int CONCURRENCY_GRANULATION = 20;

    protected ModelFieldPopulator<S, T, TYPE, ATTR> modelFieldPopulator;

    protected ModelTypeResolver modelTypeResolver;

    protected Context context;

    /**
     * Called once per convertTo call to obtain the object that the populator then fills in place.
     */
    protected abstract T createTarget();

    @Override
    public <M extends Model> T convertTo(@NonNull final Class<M> modelClass, @NonNull final M model, @NonNull List<ATTR> modelFields, @NonNull final Map<String, Object> arguments) throws ConversionException {
        final T targetObject = createTarget();
        final TYPE type = (TYPE) modelTypeResolver.getType(modelClass);
        // The same arguments map goes to every populator call, so these entries are visible in
        // both passes; the caller's map is modified and still holds them after return.
        arguments.put("_current_type", type);
        arguments.put("_current_context", context);
        ConcurrencyUtils.forEach(modelFields, new ConcurrencyUtils.ParallelTask<ATTR>() {
            @Override
            public void execute(ATTR modelAttribute) {
                // Attributes not fetched into the model are left out of the target, so a partly
                // loaded model only writes the attributes it actually holds.
                if (!model.getModelContext().isAttributeFetched(modelAttribute.getName())) {
                    return;
                }
                modelFieldPopulator.populateTo(type, model, targetObject, modelAttribute, arguments);
            }
        }, CONCURRENCY_GRANULATION);
        // The key is removed before the second pass starts, so the names queued during the first
        // pass are handled once here; only attributes whose name is in the collection are re-run,
        // and unlike the first pass there is no fetched check.
        if (arguments.containsKey("_repopulate_attrs")) {
            Object repopulateAttributesObject = arguments.get("_repopulate_attrs");
            arguments.remove("_repopulate_attrs");
            // A non-collection value or an empty collection ends the conversion after the first
            // pass.
            if (repopulateAttributesObject instanceof Collection<?>) {
                final Collection<?> repopulateAttributes = (Collection<?>) repopulateAttributesObject;
                if (!repopulateAttributes.isEmpty()) {
                    ConcurrencyUtils.forEach(modelFields, new ConcurrencyUtils.ParallelTask<ATTR>() {
                        @Override
                        public void execute(ATTR modelAttribute) {
                            if (!repopulateAttributes.contains(modelAttribute.getName())) {
                                return;
                            }
                            modelFieldPopulator.populateTo(type, model, targetObject, modelAttribute, arguments);
                        }
                    }, CONCURRENCY_GRANULATION);
                }
            }
        }
        return targetObject;
    }

    @Override
    public <M extends Model> M convertFrom(@NonNull final Class<M> modelClass, @NonNull final S modelObject, @NonNull List<ATTR> modelFields, @NonNull final Map<String, Object> arguments) throws ConversionException {
        final M model;
        try {
            // Requires a no-argument constructor the caller can access; reflection failures are
            // reported as ConversionException naming the class.
            model = modelClass.newInstance();
        } catch (ClassCastException | InstantiationException | IllegalAccessException e) {
            throw new ConversionException("Can't create instance of " + modelClass.getName());
        }
        final TYPE type = (TYPE) modelTypeResolver.getType(modelClass);
        arguments.put("_current_type", type);
        arguments.put("_current_context", context);
        ConcurrencyUtils.forEach(modelFields, new ConcurrencyUtils.ParallelTask<ATTR>() {
            @Override
            public void execute(ATTR modelAttribute) {
                // Unlike convertTo, every listed attribute is read from the source object, with no
                // fetched check.
                modelFieldPopulator.populateFrom(modelObject, type, model, modelAttribute, arguments);
            }
        }, CONCURRENCY_GRANULATION);
        if (arguments.containsKey("_repopulate_attrs")) {
            Object repopulateAttributesObject = arguments.get("_repopulate_attrs");
            arguments.remove("_repopulate_attrs");
            if (repopulateAttributesObject instanceof Collection<?>) {
                final Collection<?> repopulateAttributes = (Collection<?>) repopulateAttributesObject;
                if (!repopulateAttributes.isEmpty()) {
                    ConcurrencyUtils.forEach(modelFields, new ConcurrencyUtils.ParallelTask<ATTR>() {
                        @Override
                        public void execute(ATTR modelAttribute) {
                            if (!repopulateAttributes.contains(modelAttribute.getName())) {
                                return;
                            }
                            modelFieldPopulator.populateFrom(modelObject, type, model, modelAttribute, arguments);
                        }
                    }, CONCURRENCY_GRANULATION);
                }
            }
        }
        return model;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setModelTypeResolver(ModelTypeResolver modelTypeResolver) {
        this.modelTypeResolver = modelTypeResolver;
    }

    public void setModelFieldPopulator(ModelFieldPopulator<S, T, TYPE, ATTR> modelFieldPopulator) {
        this.modelFieldPopulator = modelFieldPopulator;
    }
}
