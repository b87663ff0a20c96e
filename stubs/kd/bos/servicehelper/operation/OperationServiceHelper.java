// Stand-in of the host platform's API (kd.bos), written for this project's callers.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The host's operation run. The classes registered for "entity.operation" in
 * operations.properties are created; the plug-ins prepare fields and add validators; every
 * validator checks the bills; an error stops the run, else the plug-ins' transaction events run.
 * The stand-in carries out none of the host's built-in effects (it saves, deletes and changes no
 * status itself); an operation with nothing registered succeeds.
 */
public class OperationServiceHelper {
    private static final Properties OPERATIONS = new Properties();

    static {
        try (InputStream in = OperationServiceHelper.class.getClassLoader().getResourceAsStream("operations.properties")) {
            if (in != null) {
                OPERATIONS.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Items of data that are bills are used as given; other items are ids loaded from the store.
     */
    public static OperationResult executeOperate(String operationKey, String entity, Object[] data, OperateOption option) {
        OperationResult result = new OperationResult();
        DynamicObject[] bills = Arrays.stream(data)
                .map(item -> item instanceof DynamicObject ? (DynamicObject) item : BusinessDataServiceHelper.loadSingle(item, entity))
                .filter(Objects::nonNull).toArray(DynamicObject[]::new);
        try {
            List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
            List<AbstractValidator> validators = new ArrayList<>();
            for (String name : OPERATIONS.getProperty(entity + "." + operationKey, "").split(",")) {
                if (name.trim().isEmpty()) {
                    continue;
                }
                Object instance = Class.forName(name.trim()).getDeclaredConstructor().newInstance();
                if (instance instanceof AbstractOperationServicePlugIn) {
                    ((AbstractOperationServicePlugIn) instance).setOption(option);
                    plugIns.add((AbstractOperationServicePlugIn) instance);
                } else {
                    validators.add((AbstractValidator) instance);
                }
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                // The field keys a plug-in adds here are never read, because bills come from the
                // store whole; the platform loads only the fields named.
                plugIn.onPreparePropertys(new PreparePropertysEventArgs());
                AddValidatorsEventArgs args = new AddValidatorsEventArgs();
                plugIn.onAddValidators(args);
                validators.addAll(args.getValidators());
            }
            ExtendedDataEntity[] dataEntities = Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
            for (AbstractValidator validator : validators) {
                validator.setOption(option);
                validator.setDataEntities(dataEntities);
                if (validator.getEntityKey() == null) {
                    validator.setEntityKey(entity);
                }
                validator.preparePropertys();
                validator.validate();
                result.getMessages().addAll(validator.getValidateResult().getAllErrorInfo());
                if (!validator.getValidateResult().isSuccess()) {
                    result.setSuccess(false);
                }
            }
            if (result.getMessages().stream().anyMatch(message -> message.getLevel() == ErrorLevel.Error)) {
                result.setSuccess(false);
            }
            if (!result.isSuccess()) {
                return result;
            }
            // Only these two transaction events reach the plug-ins. The platform also raises
            // beforeExecuteOperationTransaction and endOperationTransaction, which no plug-in gets
            // in this stub.
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(bills));
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(bills));
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            result.setSuccess(false);
            result.getMessages().add(new ValidationErrorInfo(null, e.getMessage() != null ? e.getMessage() : e.toString(), ErrorLevel.Error));
        }
        return result;
    }
}
