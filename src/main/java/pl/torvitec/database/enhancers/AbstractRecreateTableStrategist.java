package pl.torvitec.database.enhancers;

import pl.torvitec.core.enhancers.YesNoStrategist;

/**
 * Strategy deciding whether a model's table should be recreated, based on the model class
 * and its previous version.
 */
public abstract class AbstractRecreateTableStrategist extends YesNoStrategist<AbstractRecreateTableStrategist.ModelVersion> {

	/**
	 * Input for the strategist: the model class and the version number it had before.
	 */
	public static class ModelVersion {
		private Class modelClass;
		private int oldVersion;

		public Class getModelClass() {
			return modelClass;
		}

		public void setModelClass(Class modelClass) {
			this.modelClass = modelClass;
		}

		public int getOldVersion() {
			return oldVersion;
		}

		public void setOldVersion(int oldVersion) {
			this.oldVersion = oldVersion;
		}
	}
}
