/*
 * Runs a ParallelTask over collections, on several threads when the device reports more than one
 * core and on the calling thread otherwise. Sequential sources (Enumeration or EnumerableItems)
 * are drained on the caller and passed, in batches or one item at a time, to a fixed thread pool
 * created for that call. Indexed sources (arrays, lists, sets and map entries) are split
 * recursively on one lazily created ForkJoinPool shared by all calls. Each forEach waits for its
 * work before returning, except when interrupted on the executor path. Tasks must therefore cope
 * with being called concurrently from several threads.
 */
package pl.torvitec.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveAction;
import java.util.concurrent.TimeUnit;

public final class ConcurrencyUtils {

	/**
	 * Serves as the batch size for sequential sources and as the largest chunk run without further
	 * splitting for indexed ones.
	 */
	public static final int                DEFAULT_GRANULATION = 200;
	/**
	 * Created on the first parallel indexed run under the class lock and reused afterwards;
	 * nothing here shuts it down.
	 */
	private static ForkJoinPool            pool;

	private ConcurrencyUtils() {
	}

	public static Handler getMainThreadHandler() {
		// Returns a new Handler on each call, bound to the main thread's looper.
		return new Handler(Looper.getMainLooper());
	}

	public static boolean isMultiCore() {
		return Utilities.getNumberOfCores() > 1;
	}

	public static boolean isParallelAdvised() {
		return isMultiCore();
	}

	public static <T> void forEach(Enumeration<T> items, ParallelTask<T> task) {
		forEach(items, task, DEFAULT_GRANULATION, true);
	}

	public static <T> void forEach(final Enumeration<T> items, ParallelTask<T> task, int granulation,
			boolean singleThreadForBatch) {
		forEach(new EnumerableItems<T>() {
			@Override
			public boolean hasNext() {
				return items.hasMoreElements();
			}

			@Override
			public T next() {
				return items.nextElement();
			}
		}, task, granulation, singleThreadForBatch);
	}

	public static <T> void forEach(EnumerableItems<T> items, ParallelTask<T> task) {
		forEach(items, task, DEFAULT_GRANULATION, true);
	}

	public static <T> void forEach(EnumerableItems<T> items, final ParallelTask<T> task, int granulation,
			boolean singleThreadForBatch) {
		if (isParallelAdvised()) {
			// A new pool sized to the core count is made on each call and shut down below.
			ExecutorService executor = Executors.newFixedThreadPool(Utilities.getNumberOfCores());
			if (singleThreadForBatch) {
				while (items.hasNext()) {
					final List<T> buffer = new ArrayList<>(granulation);
					int count = 0;
					// The do-while always takes at least one item, so a granulation of 0 or less
					// still gives batches of one; with 450 items and granulation 200 the batches
					// hold 200, 200 and 50.
					do {
						buffer.add(items.next());
					} while (++count < granulation && items.hasNext());
					executor.execute(new Runnable() {
						@Override
						public void run() {
							for (T item : buffer) {
								task.execute(item);
							}
						}
					});
				}
			} else {
				while (items.hasNext()) {
					final T item = items.next();
					executor.execute(new Runnable() {
						@Override
						public void run() {
							task.execute(item);
						}
					});
				}
			}
			// Shutdown lets queued batches finish, and the wait has no practical limit; an
			// interrupt restores the flag and returns while work may still be running.
			executor.shutdown();
			try {
				executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} else {
			while (items.hasNext()) {
				task.execute(items.next());
			}
		}
	}

	public static <K, T> void forEach(Map<K, T> items, ParallelTask<Map.Entry<K, T>> task) {
		forEach(items, task, DEFAULT_GRANULATION);
	}

	public static <K, T> void forEach(Map<K, T> items, ParallelTask<Map.Entry<K, T>> task, int granulation) {
		// Map entries go through the set path, so they are copied into an array and split by
		// index.
		forEach(items.entrySet(), task, granulation);
	}

	public static <T> void forEach(Set<T> items, ParallelTask<T> task) {
		forEach(items, task, DEFAULT_GRANULATION);
	}

	@SuppressWarnings("unchecked")
	public static <T> void forEach(Set<T> items, ParallelTask<T> task, int granulation) {
		// The cast is unchecked: toArray gives an Object[], which is only read element by element
		// through erased generics.
		forEach((T[]) items.toArray(), task, granulation);
	}

	public static <T> void forEach(final T[] items, ParallelTask<T> task) {
		forEach(items, task, DEFAULT_GRANULATION);
	}

	public static <T> void forEach(final T[] items, ParallelTask<T> task, int granulation) {
		forEach(new RandomAccessItems<T>() {
			@Override
			public T at(int index) {
				return items[index];
			}

			@Override
			public int size() {
				return items.length;
			}
		}, task, granulation);
	}

	public static <T> void forEach(List<T> items, ParallelTask<T> task) {
		forEach(items, task, DEFAULT_GRANULATION);
	}

	public static <T> void forEach(final List<T> items, ParallelTask<T> task, int granulation) {
		forEach(new RandomAccessItems<T>() {
			@Override
			public T at(int index) {
				return items.get(index);
			}

			@Override
			public int size() {
				return items.size();
			}
		}, task, granulation);
	}

	public static <T> void forEach(RandomAccessItems<T> items, ParallelTask<T> task) {
		forEach(items, task, DEFAULT_GRANULATION);
	}

	public static <T> void forEach(RandomAccessItems<T> items, ParallelTask<T> task, int granulation) {
		int numberOfTasks = items.size();
		Utilities.getNumberOfCores();
		// Runs in parallel only when there are more items than granulation: with granulation 200,
		// 150 items run in the plain loop on the caller.
		if (isParallelAdvised() && numberOfTasks > granulation) {
			ForkJoinPool current;
			synchronized (ConcurrencyUtils.class) {
				if (pool == null) {
					pool = new ForkJoinPool();
				}
				current = pool;
			}
			// invoke blocks until every chunk has run and rethrows an exception thrown by the
			// task.
			current.invoke(new ParallelAction<T>(items, task, 0, numberOfTasks, granulation));
		} else {
			for (int i = 0; i < numberOfTasks; i++) {
				task.execute(items.at(i));
			}
		}
	}

	@SafeVarargs
	public static void doParallel(Callable<Void>... methods) {
		ForkJoinPool fjp = new ForkJoinPool();
		try {
			for (Future<Void> future : fjp.invokeAll(Arrays.asList(methods))) {
				future.get();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		} finally {
			fjp.shutdown();
		}
	}

	/**
	 * Called from pool threads in the parallel paths, possibly several at once.
	 */
	public static interface ParallelTask<T> {

		void execute(T data);
	}

	public static interface EnumerableItems<T> {

		boolean hasNext();

		T next();
	}

	/**
	 * at is called with indexes from 0 to size minus one, and forEach reads size once per call.
	 */
	public static interface RandomAccessItems<T> {

		T at(int idx);

		int size();
	}

	private static class ParallelAction<T> extends RecursiveAction {

		private RandomAccessItems<T>	items;
		private ParallelTask<T>	task;
		private int				taskLoad;
		private int				start, end;

		public ParallelAction(RandomAccessItems<T> items, ParallelTask<T> task, int start, int end, int taskLoad) {
			this.items = items;
			this.taskLoad = taskLoad;
			this.task = task;
			this.start = start;
			this.end = end;
		}

		@Override
		protected void compute() {
			int length = end - start;
			if (length <= taskLoad) {
				computeOnThread();
				return;
			}
			// Halves the range until a piece holds at most taskLoad items, and the unsigned shift
			// keeps the midpoint right even if end plus start overflows. For example, 0 to 500
			// with taskLoad 200 splits at 250, then at 125 and 375, giving four pieces of 125.
			int split = (end + start) >>> 1;
			ForkJoinTask<Void> firstSubtask = new ParallelAction<T>(items, task, start, split, taskLoad).fork();
			ForkJoinTask<Void> secondSubtask = new ParallelAction<T>(items, task, split, end, taskLoad).fork();
			// Both halves are forked before either is joined, so they can run on different
			// workers.
			firstSubtask.join();
			secondSubtask.join();
		}

		private void computeOnThread() {
			for (int i = start; i < end; i++) {
				task.execute(items.at(i));
			}
		}
	}

	private static class ParallelActionLegacy<T> implements Runnable {

		private RandomAccessItems<T>	items;
		private ParallelTask<T>	task;
		private int				start, end;

		public ParallelActionLegacy(RandomAccessItems<T> items, ParallelTask<T> task, int start, int end) {
			this.items = items;
			this.task = task;
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			for (int i = start; i < end; i++) {
				task.execute(items.at(i));
			}
		}
	}
}
