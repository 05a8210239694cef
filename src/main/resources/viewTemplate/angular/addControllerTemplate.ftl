/**
 * ${js.title} 新增
 * @author ${js.authorName} ${js.time}
 */
angular.module('${js.appName}').controller('${js.busiName}AddController', ['$scope', '$state', '${js.busiName}Service', function ($scope, $state, service) {
    $scope.item = {};
    $scope.save = function () {
        service.add($scope.item).then($scope.back);
    };
    $scope.back = function () {
        $state.go('${js.fullBusiState}.list');
    };
}]);
