/*
 * Binds LayersController as an eager singleton, created at application start.
 */
import com.google.inject.AbstractModule

class Module extends AbstractModule {
  override def configure(): Unit = bind(classOf[LayersController]).asEagerSingleton()
}
